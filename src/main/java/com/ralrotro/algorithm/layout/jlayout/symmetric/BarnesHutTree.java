package com.ralrotro.algorithm.layout.jlayout.symmetric;

/**
 *  A quadtree used in the Barnes-Hut force-directed layout algorithm to
 *  compute an approximation of the forces.
 *  <p>
 *  Each cell of the tree keeps the count of the nodes below it together with
 *  the sums of their positions and weights, so that the center of mass of a
 *  cell is its position sum divided by its count.
 */
class BarnesHutTree {

    /**
     *  The root (outermost) cell of the quadtree.
     */
    private QuadCell rootCell;

    /**
     *  The cells visited on the path of a removal.
     */
    private QuadCell[] cellPool;

    /**
     *  The length of a side of the root cell.
     */
    private double size;

    /**
     *  The minimum X coordinate of the root cell.
     */
    private double originX;

    /**
     *  The minimum Y coordinate of the root cell.
     */
    private double originY;

    /**
     *  The node for which to compute the approximated forces on.
     */
    private MassNode target;

    /**
     *  The X value of the approximated force on the target node.
     */
    private double forceX;

    /**
     *  The Y value of the approximated force on the target node.
     */
    private double forceY;

    /**
     *  The Z value of the approximated force on the target node.
     */
    private double forceZ;
 
    /**
     *  The repulsion scale factor used for computing force magnitude. 
     */    
    double repulsionScale; 
    

    /**
     *  Temporary storage for the entries of a cell being split or pruned.
     */
    private MassNode[] scratch;

    /**
     *  Creates a tree whose root cell has the given minimum corner and side
     *  length.
     *
     *@param  originX  The minimum X coordinate of the root cell
     *@param  originY  The minimum Y coordinate of the root cell
     *@param  size     The side length of the root cell
     */
    BarnesHutTree(double originX, double originY, double size) {
        // The root starts as an empty leaf with a count of 0 and zero sums. A count at or below
        // MAX_NODES_PER_QUAD marks a leaf, whose children slots hold nodes.
        rootCell = newCell();
        rootCell.posX = 0.0D;
        rootCell.posY = 0.0D;
        rootCell.weight = 0.0D;
        rootCell.count = 0;

        this.size = size;
        this.originX = originX;
        this.originY = originY;
        
        // Holds the inner cells on one removal path, so a removal can pass through at most 100
        // inner cells.
        cellPool = new QuadCell[100];
        // Four entries suffice because a split or a prune never handles more than four nodes.
        scratch = new MassNode[4];
    }

    /**
     * A cell whose count is above this is inner and its children are four QuadCells. At or below
     * it, the first count slots hold nodes, so every inner cell holds at least five nodes.
     */
    static final int MAX_NODES_PER_QUAD = 4;

    /**
     *  Computes the approximated force that the graph's overall structure
     *  applies to the given node.
     *
     *@param  n       The node for which to compute the approximated force
     *@param  result  Receives the X, Y and Z components of the force
     */
    void computeForce(MassNode n, ForceNode result) {
        // The accumulators are fields shared across calls, so they must be cleared before each
        // traversal.
        forceX = 0.0D;
        forceY = 0.0D;
        forceZ = 0.0D;

        target = n;
        // The threshold is the squared side of the root. Each level down divides it by four to
        // match the halved side.
        accumulateForce(rootCell, size * size);

        // The force components are returned through the position fields of the result node.
        result.posX = forceX;
        result.posY = forceY;
        result.posZ = forceZ;
    }

    private QuadCell newCell() {
        QuadCell newCell = new QuadCell();
        // One array serves both leaves and inner cells because a QuadCell is itself a MassNode.
        newCell.children = new MassNode[MAX_NODES_PER_QUAD];
        return newCell;
    }

    /**
     * When three children of the root are empty, the non-empty child becomes the root and the size
     * halves. Each call goes down one level at most.
     */
    void contractRoot() {
        QuadCell root = rootCell;
        if (root.count <= 4) {
            //empty or populated with at most (MAX_NODES_PER_QUAD) nodes
            return;
        }
        int cnt = 0;
        for (int i = 0; i < 4; i++) {
            QuadCell child = (QuadCell) root.children[i];
            if (child.count == 0) {
                cnt++;
            }
        }
        if (cnt != 3) {
            return;
        }

        // The size is halved first, so the origin offsets below use the child side. For example,
        // size 200 at origin (0,0) with child 3 non-empty gives size 100 at origin (100,100).
        size /= 2.0D;
        for (int i = 0; i < 4; i++) {
            QuadCell child = (QuadCell) root.children[i];
            if (child.count != 0) {
                rootCell = child;

                //adjust root position

                if ((i & 1) == 1) {
                    originX += size;
                }

                if ((i & 2) == 2) {
                    originY += size;
                }
            }
        }
    }

    /**
     * Doubles the root until the node lies in (originX, originX+size] on both axes. The lower
     * bound is exclusive, so a node exactly on the origin also causes growth.
     */
    private void expandRoot(MassNode n) {
        double nodeX = n.posX;
        double nodeY = n.posY;
        QuadCell root = rootCell;
        while (nodeX <= originX || nodeY <= originY || nodeX > originX + size || nodeY > originY + size) {
            //expand the root in size to contain the inserted node.
            
            QuadCell newParent;
            // A leaf root can be enlarged in place, because its node list stays valid at any size.
            if (root.count <= MAX_NODES_PER_QUAD) {
                newParent = root;
            } 
            else {
                newParent = newCell();
            }

            // The new parent covers the same nodes, so it takes over the old root's sums
            // unchanged.
            newParent.posX = root.posX;
            newParent.posY = root.posY;
            newParent.weight = root.weight;
            newParent.count = root.count;

            int pos = 0x0;
            //node falls within the lower X half of the cell
            if (nodeX < originX + size / 2.0D) {
                pos |= 1;
                originX -= size;
            }

            //node falls within the lower Y half of the cell
            if (nodeY < originY + size / 2.0D) {
                pos |= 2;
                originY -= size;
            }
            
            size *= 2.0D;
            
            if (root.count > MAX_NODES_PER_QUAD) {
                newParent.children[pos] = root;
            }
                
            //for next iteration
            root = newParent;
            rootCell = root;


            // The other three quadrants get empty leaves, so every inner cell keeps four QuadCell
            // children.
            if (root.count > MAX_NODES_PER_QUAD) {
                for (int i = 0; i < 4; i++) {
                    if (i == pos) {
                        continue;
                    }

                    QuadCell child = newCell();
                    root.children[i] = child;
                    child.weight = 0.0D;
                    child.posY = 0.0D;
                    child.posX = 0.0D;
                    child.count = 0;
                }
            }
        }
    }

    /**
     *  Inserts the given node, expanding the root first if needed.
     */
    void insert(MassNode n) {
        expandRoot(n);
        //insert the node into the quadtree
        insertInto(n, rootCell, size / 2.0D, originX, originY);
    }

    /**
     * rootSize is half the side of the cell, so the midpoint is origin plus rootSize. A coordinate
     * exactly on the midpoint goes to the lower half. Bit 0 of a quadrant index means upper X, and
     * bit 1 means upper Y.
     */
    private void insertInto(MassNode n, QuadCell root, double rootSize, double rootOriginX, double rootOriginY) {
        //insert the node into the quadtree (iteratively)
        double nodeX = n.posX;
        double nodeY = n.posY;
        double nodeMass = n.weight;

        // Every inner cell on the path takes the node into its sums before the descent continues.
        while (root.count > MAX_NODES_PER_QUAD) {
            root.posX += nodeX;
            root.posY += nodeY;
            root.weight += nodeMass;
            root.count++;
            
            int pos=0x0;
            //node falls within the upper X half of the cell
            if (nodeX > rootOriginX + rootSize) {
                pos |= 1;
                rootOriginX += rootSize;
            }
            
            //node falls within the upper Y half of the cell
            if (nodeY > rootOriginY + rootSize) {
                pos |= 2;
                rootOriginY += rootSize;
            }
            
            QuadCell child = (QuadCell) root.children[pos];
            
            root = child;
            rootSize /= 2.0D;
        }
        
        
        FOREVER: for (; ; ) {
            if (root.count < MAX_NODES_PER_QUAD) {
                root.children[root.count++] = n;
                root.posX += nodeX;
                root.posY += nodeY;
                root.weight += nodeMass;
                return;
            }

            //split the space into four
            for (int i = 0; i < 4; i++) {
                scratch[i] = (MassNode)root.children[i];
                QuadCell child = newCell();
                root.children[i] = child;
                child.weight = 0.0D;
                child.posY = 0.0D;
                child.posX = 0.0D;
                child.count = 0;
            }

            for (int i = 0; i < 4; i++) {
                MassNode sn = scratch[i];
                int pos = 0x0;
                //node falls within the upper X half of the cell
                if (sn.posX > rootOriginX + rootSize) {
                    pos |= 1;
                }
                //node falls within the upper Y half of the cell
                if (sn.posY > rootOriginY + rootSize) {
                    pos |= 2;
                }
                QuadCell c = (QuadCell) root.children[pos];
                c.children[c.count++] = sn;
                c.posX += sn.posX;
                c.posY += sn.posY;
                c.weight += sn.weight;
            }

            // The count goes from four to five here, which makes the cell inner. The loop then
            // places the new node in a child, and that child splits again if all five fall in the
            // same quadrant.
            root.posX += nodeX;
            root.posY += nodeY;
            root.weight += nodeMass;
            root.count++;

            int pos = 0x0;
            //node falls within the upper X half of the cell
            if (nodeX > rootOriginX + rootSize) {
                pos |= 1;
                rootOriginX += rootSize;
            }
            
            //node falls within the upper Y half of the cell
            if (nodeY > rootOriginY + rootSize) {
                pos |= 2;
                rootOriginY += rootSize;
            }
            
            QuadCell child = (QuadCell) root.children[pos];
            root = child;
            rootSize /= 2.0D;
            continue FOREVER;
        }
    }

    /**
     *  Removes the given node from the tree.
     */
    private void remove(MassNode n) {
        removeFrom(n, rootCell, size / 2.0D, n.posX, n.posY, originX, originY);
    }

    /**
     * The coordinates are passed separately so the node can be found by its old position. They
     * must equal the coordinates last added to the sums.
     */
    private void removeFrom(MassNode n, QuadCell root, double rootSize, double nodeX, double nodeY, double rootOriginX, double rootOriginY) {
        //remove the node from the quadtree
        double nodeMass = n.weight;

        int cnt = 0;
        while (root.count > MAX_NODES_PER_QUAD) {
            cellPool[cnt++] = root;
            
            root.posX -= nodeX;
            root.posY -= nodeY;
            root.weight -= nodeMass;
            root.count--;
            
            int pos=0x0;
            //node falls within the upper X half of the cell
            if (nodeX > rootOriginX + rootSize) {
                pos |= 1;
                rootOriginX += rootSize;
            }
            //node falls within the upper Y half of the cell
            if (nodeY > rootOriginY + rootSize) {
                pos |= 2;
                rootOriginY += rootSize;
            }
            QuadCell child = (QuadCell) root.children[pos];
            root = child;
            rootSize /= 2.0D;
        }

        // Compares by identity and keeps the remaining nodes in the first slots.
        int j = 0;
        for (int i = 0; i < 4; i++) {
            if (root.children[i] != n) {
                root.children[j++] = root.children[i];
            }
        }

        //update center of mass
        root.count--;
        root.posX -= nodeX;
        root.posY -= nodeY;
        root.weight -= nodeMass;

        //prune tree
        while (cnt > 0) {
            QuadCell next = cellPool[--cnt];
            if (next.count > MAX_NODES_PER_QUAD) {
                break;
            }
            int index = 0;
            for (int i = 0; i < 4; i++) {
                QuadCell c = (QuadCell) next.children[i];
                while (c.count > 0) {
                    scratch[index++] = (MassNode)c.children[--c.count];
                }
            }
            for (int i = 0; i < index; i++) {
                next.children[i] = scratch[i];
            }
        }
    }

    /**
     *  Moves the given node within the tree from its previous position to
     *  its current position.
     *
     *@param  node  The node, already holding its current position
     *@param  x     The previous X coordinate of the node
     *@param  y     The previous Y coordinate of the node
     */
    void computeApproxForce(MassNode node, double x, double y) {
        // Expansion runs first so that the current position lies inside the root.
        expandRoot(node);
        
        double childSize = size*0.5D;
        
        double nx = node.posX;
        double ny = node.posY;
        // A move adds the displacement to the position sums of each cell that holds both the old
        // and the new position. Counts and weights do not change.
        double tx = (node.posX-x);
        double ty = (node.posY-y);
        
        //first locate containing quad for the node
        
        QuadCell root = rootCell;
        
        double originX = this.originX;
        double originY = this.originY;
        
        int pos1=0,pos2=0;
        
        while (root.count > MAX_NODES_PER_QUAD) {
            
            root.posX += tx;
            root.posY += ty;
            
            pos1 = 0x0; //quadrant of the current position
            //node falls within the upper X half of the cell
            if (nx > originX + childSize) {
                pos1 |= 1;
            }
            //node falls within the upper Y half of the cell
            if (ny > originY + childSize) {
                pos1 |= 2;
            }
            
            pos2 = 0x0; //quadrant of the previous position
            //node falls within the upper X half of the cell
            if (x > originX + childSize) {
                pos2 |= 1;
            }
            //node falls within the upper Y half of the cell
            if (y > originY + childSize) {
                pos2 |= 2;
            }
            
            // The positions diverge here. This cell's sums are already updated, so the move
            // becomes an insertion into one child and a removal from another.
            if (pos1!=pos2) {
                break;
            }
            
            if ((pos1&1)==1) {
                originX += childSize;
            }
            if ((pos1&2)==2) {
                originY += childSize;
            }
            
            childSize *= 0.5D;
            root = (QuadCell) root.children[pos1];
        }
        
        // Both calls start below this cell, so its count stays above MAX_NODES_PER_QUAD.
        if (root.count > MAX_NODES_PER_QUAD) { //the node moves to another child
            //re-insert node at its current position
            insertInto(node, (QuadCell) root.children[pos1], 0.5D*childSize, 
                ((pos1&1)==1?originX+childSize : originX),
                ((pos1&2)==2?originY+childSize : originY));
            
            //remove node from its previous position x, y
            removeFrom(node, (QuadCell) root.children[pos2], 0.5D*childSize, x, y, 
                    ((pos2&1)==1?originX+childSize : originX),
                    ((pos2&2)==2?originY+childSize : originY));
        }
        else {
            // Both positions lie in the same leaf, so the node keeps its slot and only the sums
            // move.
            root.posX += tx;
            root.posY += ty;
        }
    }

    /**
     *  Accumulates the force from subnodes into our target node.
     *
     *@param  root  The cell on which to accumulate the force
     *@param  D2    Since the distances between nodes are squared everywhere,
     *      we use them all squared so that we don't have to unsquare them
     *      before comparison.
     */
    private void accumulateForce(QuadCell root, double D2) {
        if (root.count == 0) {
            //empty cell: nothing to do
            return;
        }

        // The center of mass is the sum divided by the count. For example, nodes at x=2 and x=6
        // give posX 8 and a center of 4.
        double invCount = 1.0D / root.count;
        double dx = target.posX - root.posX * invCount;
        double dy = target.posY - root.posY * invCount;
        double dz = dx * dx + dy * dy;
        // The cell counts as a single mass when its side is smaller than the distance to its
        // center of mass, both compared squared. For example, D2 100 (side 10) against distance 12
        // (dz 144) is approximated.
        if (D2 < dz) {
            // A repulsion along (dx, dy) divided by the cubed distance. Z is ignored here.
            double k = (20.0D * target.weight * root.weight) / (dz * Math.sqrt(dz));
            forceX += dx * k;
            forceY += dy * k;
        } 
        else {
            if (root.count > MAX_NODES_PER_QUAD) {
                //inner cell: recursively descend into the cell's children and
                //accumulate their forces.
                
                for (int i = 0; i < 4; i++) {
                    QuadCell child = (QuadCell)root.children[i];
                    accumulateForce(child, D2 * 0.25D);
                }
            } 
            else {
                //external cell. Compute everything here
                for (int cnt = 0; cnt < root.count; cnt++) {
                    MassNode n = root.children[cnt];
                    if (n != target) {
                        dx = target.posX - n.posX;
                        dy = target.posY - n.posY;
                        // The target and the nodes in a leaf must be ForceNodes, or the cast
                        // throws.
                        dz = ((ForceNode)target).posZ - ((ForceNode)n).posZ;
                        double sqDist = dx * dx + dy * dy + dz * dz;
                        double m = target.weight + n.weight;
                        // Puts a floor on the squared distance. For example, weights 1 and 1 with
                        // repulsionScale 2 give a minimum squared distance of 1, so coincident
                        // nodes still yield a finite force.
                        if (sqDist*repulsionScale < m) {
                            sqDist = m/repulsionScale;
                        }
                        double k2 = (5.0D * m*m) / (sqDist * Math.sqrt(sqDist));
                        forceX += dx * k2;
                        forceY += dy * k2;
                        forceZ += dz * k2;
                    }
                }
            }
        }
    }
}
