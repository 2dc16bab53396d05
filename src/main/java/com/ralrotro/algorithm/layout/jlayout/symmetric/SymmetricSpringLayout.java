package com.ralrotro.algorithm.layout.jlayout.symmetric;

import com.ralrotro.algorithm.layout.jlayout.AbstractLayoutContext;
import com.ralrotro.algorithm.layout.jlayout.LayoutParameters;
import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.solver.ConstraintSolver;
import com.ralrotro.algorithm.layout.jlayout.solver.ConstraintSolverUtils;
import com.ralrotro.algorithm.layout.jlayout.util.NodeAxisSwapper;
import com.ralrotro.algorithm.layout.jlayout.util.ScaleLayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.util.ScaleSettings;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSNode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/***************************************************************
 *
 * This class implements a spring-embedded layout algorithm.
 * It uses a Barnes-Hut grid to approximate the computation
 * of repulsive forces.
 *<P>
 * The algorithm proceeds as if it were a physical simulation
 * of the springs that would be attached to the edge.
 * Iteratively, it applies forces to each of the nodes, using
 * a simulated annealing (cooling) schedule.
 *<P>
 * Each node is represented as a mass point capable of exerting
 * forces, and whose position is adjusted by the forces acting
 * on it.  There are two forces acting on each node:
 * spring forces, that tend to equalize the lengths of springs
 * attached to the nodes, and repulsive forces, that tend to
 * move nodes away from each other.
 *<P>
 * The spring forces are computed from the endpoints of each
 * spring (edge).  The repulsive forces are approximated by
 * using the mass and position of each node, and summarizing
 * the influence of groups of nearby nodes using a Barnes-Hut
 * quad tree.
 *<P>
 * @see BarnesHutTree
 ***************************************************************/

public class SymmetricSpringLayout extends AbstractLayoutContext
{
    private SpringGraph springGraph;        // the graph
    private int nodeCount;                  // number of nodes in the graph
    private double spacing;                 // scaled node spacing
    private ForceNode[] nodeArray;          // an array of nodes
    private double temperature, forceScale; // cooling schedule variables
    private double unitLength;              // estimate of minimum difference
    private boolean constrained;
    private BarnesHutTree grid;
    private Random random;                  // random number generator
    private ForceNode gridNode;             // used to obtain gridforces
    private Map nodeMap;                    // map from graph nodes to force nodes
    private double quality;                 // quality setting
    private int seed;                       // random number seed

    /**
     * Order matters: the generator is seeded before buildGraph draws jitter from it, and nodeCount
     * is read only after buildGraph fills springGraph.
     */
    protected void run()
    {
        SymmetricLayoutInput layoutInput = (SymmetricLayoutInput)(getContext());

        constrained = layoutInput.getIncremental();
        spacing = layoutInput.getSpacing();
        seed = layoutInput.getRandomSeed();
        quality = layoutInput.getQuality();

        TSDGraph graph = layoutInput.getGraph();
        random = new Random(seed);
        buildGraph(graph);
        nodeCount = springGraph.nodes().size();
        initialize();
        writeBack(graph);
    }

    /**
     * Constructs the internal ForceNodes and  ForceEdges based on
     * the graph.  Merges edges between the same pair of nodes into
     * a single ForceEdge, and uses the weights of the individual edges
     * to assign the ForceEdge weight.
     *
     * @param graph the graph to be laid out
     */
    private void buildGraph(final TSDGraph graph)
    {
        SymmetricLayoutInput layoutInput = (SymmetricLayoutInput)getContext();

        nodeMap = new HashMap(); // map from TSDNode to ForceNode

        springGraph = new SpringGraph();  // the graph

        // Initialize the Nodes to the size, position, etc.
        final Iterator nodes = graph.nodes().iterator();

        while (nodes.hasNext())
        {
            final TSDNode n = (TSDNode)(nodes.next());
            ForceNode node = (ForceNode)(springGraph.addNode());
            nodeMap.put(n, node);
            double nodeWidth = n.getWidth();
            double nodeHeight = n.getHeight();
            // Sizes are rounded to 1/1024 so float noise cannot split equal nodes into different
            // weights. For example, 10.0003 gives (int)(10240.81) / 1024 = 10.0.
            nodeWidth = (int)(nodeWidth * 1024 + 0.5) / 1024.0;
            nodeHeight = (int)(nodeHeight * 1024 + 0.5) / 1024.0;
            // Weight is half the diagonal plus spacing, with a floor of 1. A 30 by 40 node with
            // spacing 10 gets 25 + 10 = 35.
            node.weight = Math.sqrt(nodeWidth * nodeWidth + nodeHeight * nodeHeight) / 2 + spacing;
            if (node.weight < 1)
            {
                node.weight = 1;
            }
            node.posX = n.getCenterX() + random.nextDouble();
            node.posY = n.getCenterY() + random.nextDouble();
            // temperature and energy keep the original center, which initPositions and
            // computeNodeForce read as the anchor point.
            node.temperature = n.getCenterX();
            node.energy = n.getCenterY();
            node.pinned = layoutInput.isConstrained(n);
        }
        // Initialize the graphs edges;
        Map edgeMap = new HashMap();
        final Iterator foredges = graph.edges().iterator();

        while (foredges.hasNext())
        {
            TSDEdge e = (TSDEdge)(foredges.next());
            ForceNode source, target;
            source = (ForceNode)(nodeMap.get(e.getSourceNode()));
            target = (ForceNode)(nodeMap.get(e.getTargetNode()));
            if (source == target)    // ignore self loops
            {
                continue;
            }
            // NodePair ignores order, so edges A to B and B to A land in one entry.
            NodePair pair = new NodePair(source, target);
            NodePair found = (NodePair)(edgeMap.get(pair));
            if (found == null)
            {
                edgeMap.put(pair, pair);
                found = pair;
            }
            found.addLength(layoutInput.getDesiredLength(e));

            // These are each endpoint's offset from its node center. Their difference sx, sy is
            // kept relative to the pair's first node and negated for edges that run the other way.
            final double sourceX = e.getLocalSourceCenter().getX() - ((TSDNode)(e.getSourceNode())).getLocalCenterX();
            final double sourceY = e.getLocalSourceCenter().getY() - ((TSDNode)(e.getSourceNode())).getLocalCenterY();
            final double targetX = e.getLocalTargetCenter().getX() - ((TSDNode)(e.getTargetNode())).getLocalCenterX();
            final double targetY = e.getLocalTargetCenter().getY() - ((TSDNode)(e.getTargetNode())).getLocalCenterY();
            final double sx = sourceX - targetX;
            final double sy = sourceY - targetY;
            if (found.getFirst() == source)
            {
                found.addDx(sx);
                found.addDy(sy);
            }
            else
            {
                found.addDx(-sx);
                found.addDy(-sy);
            }
        }
        // In this second pass, each node pair becomes two opposite ForceEdges, so each end finds
        // the spring among its out edges.
        Iterator edges = graph.edges().iterator();
        while (edges.hasNext())
        {
            TSDEdge dedge = (TSDEdge)(edges.next());
            final ForceNode source = (ForceNode)nodeMap.get(dedge.getSourceNode());
            final ForceNode target = (ForceNode)nodeMap.get(dedge.getTargetNode());
            NodePair pair = new NodePair(source, target);

            final NodePair np = (NodePair)edgeMap.get(pair);
            // This is null for self loops and for pairs already removed when an earlier parallel
            // edge was processed.
            if (np == null)
            {
                continue;    // we've already added in both edges
            }
            TSNode first = np.getFirst();
            TSNode second = np.getSecond();
            ForceEdge fedge = (ForceEdge)springGraph.addEdge(first, second);
            ForceEdge fedge2 = (ForceEdge)springGraph.addEdge(second, first);
            // Weight is the reciprocal of the average length, capped at 100. An average length of
            // 2 gives 0.5; 0.01 or less gives 100.
            double w = np.getAverageLength();
            if (w > 0.01)
            {
                w = 1.0 / w;
            }
            else
            {
                w = 100;
            }
            if (w > 100)
            {
                w = 100;
            }
            fedge.weight = w;
            fedge2.weight = w;
            w = np.getAverageDx();
            final double h = np.getAverageDy();
            // stiffness and slack carry the average endpoint offset, which computeNodeForce adds
            // to dx and dy. The reverse edge sees it from the other end, hence the negation.
            fedge.stiffness = w;
            fedge.slack = h;
            fedge2.stiffness = -w;
            fedge2.slack = -h;

            edgeMap.remove(pair);    // Remove it so we don't reprocess it.
        }

    }

    /**
     * Copies the computed positions back to the graph.
     *
     * @param graph the graph to be modified.
     */
    private void writeBack(final TSDGraph graph)
    {
        // This becomes true once any node is pinned. Scaling is then skipped so pinned nodes keep
        // their coordinates relative to the others.
        boolean allConnectedPinned = false;
        Iterator nodes = graph.nodes().iterator();
        while (nodes.hasNext())
        {
            TSDNode node = (TSDNode)nodes.next();
            ForceNode n = (ForceNode)nodeMap.get(node);
            if (!n.pinned)
            {
                node.setCenter(n.posX, n.posY);
            }
            else
            {
                allConnectedPinned = true;
            }
        }
        // Scale the points.
        if (!allConnectedPinned)
        {
            LayoutAlgorithm layoutAlgorithm = new ScaleLayoutAlgorithm();
            ScaleSettings scaleSettings = new ScaleSettings();
            scaleSettings.setScale(spacing);
            scaleSettings.setGraph(graph);
            layoutAlgorithm.setContext(scaleSettings);
            layoutAlgorithm.execute();
        }
    }

    /**
     * Calls the constraint solver to adjust the node positions in order to satisfy
     * geometric constraints specified by the client.
     */
    private void solveConstraints()
    {
        LayoutParameters layoutInput = (SymmetricLayoutInput)getContext();
        if (layoutInput.getConstraintManager() == null
                || layoutInput.getConstraintManager().getConstraints().size() == 0)
        {
            return;
        }

        final TSGraph graph = getGraph();
        final ConstraintSolver xsolver = new ConstraintSolver();
        final ConstraintSolver ysolver = new ConstraintSolver();

        if (layoutInput.getConstraintManager() != null)
        {
            layoutInput.getConstraintManager().setEnabled(true);
        }
        ConstraintSolverUtils.applyConstraints(xsolver, layoutInput.getConstraintManager(), 1);
        ConstraintSolverUtils.fixNegativeCenters(xsolver, graph.nodes());
        ConstraintSolverUtils.setCenters(xsolver, graph.nodes());

        final NodeAxisSwapper ordering = new NodeAxisSwapper(graph.nodes());
        ordering.toggle();

        ConstraintSolverUtils.applyConstraints(ysolver, layoutInput.getConstraintManager(), 0);
        ConstraintSolverUtils.fixNegativeCenters(ysolver, graph.nodes());
        ConstraintSolverUtils.setCenters(ysolver, graph.nodes());

        ordering.toggle();
    }

    /**
     * Sets up the Barnes Hut grid and the gridNode used to
     * compute repulsive forces, computes the initial positions
     * and runs the cooling schedule.
     */
    private void initialize()
    {
        if (nodeCount <= 0)
        {
            return;
        }

        if (nodeCount == 1)
        {
            ForceNode n = (ForceNode)springGraph.nodes().get(0);
            n.posX = n.posY = 0;
            return;
        }
        nodeArray = new ForceNode[nodeCount];
        grid = new BarnesHutTree(-512, -512, 1024);
        // This is a scratch node: grid.computeForce leaves the repulsive force in its posX, posY
        // and posZ.
        gridNode = new ForceNode();
        initPositions();
        // initPositions must run first, because it fills nodeArray and unitLength, which the
        // schedule uses.
        computeSchedule();
    }


    /**
     * Computes initial positions to make sure that nodes
     * are distributed more or less equally throughout the
     * final spring diagram.  Node weights are first adjusted
     * by the degree of their neighbors, then the nodes that
     * may move are placed on a circle and all nodes are
     * inserted into the grid.
     */
    private void initPositions()
    {
        Iterator nodes = springGraph.nodes().iterator();
        HashSet nbors = new HashSet();

        // update node weightings based on node degree
        while (nodes.hasNext())
        {
            ForceNode f = (ForceNode)nodes.next();
            int childSize = 0;
            double size1 = 0;
            int count = 0;
            nbors.clear();
            Iterator edges = f.outEdges().iterator();
            while (edges.hasNext())
            {
                ForceEdge t = (ForceEdge)edges.next();
                TSNode node = t.getTargetNode();
                if (!nbors.contains(node))
                {
                    childSize += node.degree();
                    count++;
                    size1 += ((ForceNode)node).weight;
                    nbors.add(node);
                }
            }
            // Only nodes whose neighbors' degrees sum above 16 gain weight, so count is positive
            // here. For a sum of 36 the node grows by half the smaller of its own weight and its
            // neighbors' mean weight.
            double childSize1 = Math.sqrt(childSize);
            if (childSize1 > 4)
            {
                double size2 = Math.min(f.weight, size1 / count);
                f.weight += (childSize1 - 4) * size2 / 4;
            }
        }
        // initialize weights and distances for minDistance.

        unitLength = 0;

        final Iterator foredges = springGraph.edges().iterator();
        while (foredges.hasNext())
        {
            ForceEdge e = (ForceEdge)foredges.next();
            ForceNode source = (ForceNode)e.getSourceNode();
            ForceNode target = (ForceNode)e.getTargetNode();
            // minLength is the desired center distance. Weight is rescaled by 30 / minLength and
            // quality, so minLength 60, weight 1 and quality 1 give 0.5. minDistance sums each
            // source's spring weights.
            e.minLength = source.weight + target.weight;
            // Find a reasonable ideal spacing for the edges.
            final double z = 30;
            e.weight *= (z / e.minLength) * quality;
            source.minDistance += e.weight;
            unitLength += e.minLength;
        }
        // Each pair is counted once per direction, hence the halving. Three pairs of minLength 60
        // give 180, a circle radius of 36 and a unit length of 180 / (30 * 6) = 1.
        unitLength /= 2.0;
        int springCount = springGraph.edges().size();
        if (springCount == 0)
        {
            // Without springs, each node's weight stands in for an edge length.
            Iterator free = springGraph.nodes().iterator();
            while (free.hasNext())
            {
                unitLength += ((ForceNode)free.next()).weight;
            }
            springCount = nodeCount;
        }
        double maxDistance = unitLength / 5.0;
        unitLength /= 30 * springCount;
        shuffleNodeOrder();
        double cx = 0;
        double cy = 0;
        // In constrained mode the circle is centered on the mean original center of the nodes that
        // are not selected.
        if (constrained)
        {
            int count = 0;
            for (int i = 0; i < nodeCount; ++i)
            {
                ForceNode n = nodeArray[i];
                if (n.selected)
                {
                    continue;
                }
                count++;
                cx += n.temperature;
                cy += n.energy;
            }
            if (count > 0)
            {
                cx = cx / count;
                cy = cy / count;
            }
        }
        for (int i = 0; i < nodeCount; ++i)
        {
            final ForceNode n = nodeArray[i];
            // Pinned nodes never move. In constrained mode only selected nodes go to the circle,
            // spaced 2 pi / nodeCount apart in shuffled order.
            if (!n.pinned && (!constrained || n.selected))
            {
                n.posX = cx + maxDistance * Math.cos(i * 2 * Math.PI / nodeCount);
                n.posY = cy + maxDistance * Math.sin(i * 2 * Math.PI / nodeCount);
            }
            // Every node, pinned or not, gets a random depth and goes into the grid.
            n.posZ = random.nextDouble();
            grid.insert(n);
        }
    }

    /**
     * Computes the resultant force acting on a single node.
     * Visits each neighbor using the node's outgoing
     * pseudo-forward edge set, and adds in spring forces.
     * Separately adds in the repulsive force computed using
     * the Barnes-Hut grid.
     */
    private void computeNodeForce(final ForceNode node)
    {

        // stiffness, damping and maxForce hold the force from the previous step, stored below.
        // 0.588 of it carries over as momentum.
        double accelX = (double)(node.stiffness) * 0.588;
        double accelY = (double)(node.damping) * 0.588;
        double accelZ = (double)(node.maxForce) * 0.588;
        Iterator edges = node.outEdges().iterator();
        while (edges.hasNext())
        {
            ForceEdge e = (ForceEdge)edges.next();
            ForceNode twin = (ForceNode)(e.getTargetNode());
            double dx = node.posX - twin.posX + e.stiffness;
            double dy = node.posY - twin.posY + e.slack;
            double dz = node.posZ - twin.posZ;
            double dd = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (dd < 0.01)
            {
                dd = 0.010;
            }
            // This is positive when the nodes are closer than minLength, pushing them apart, and
            // negative when they are farther. Weight 0.5, minLength 60 and distance 40 give 0.25.
            dd = e.weight * (e.minLength - dd) / dd;
            accelX += dd * dx;
            accelY += dd * dy;
            accelZ += dd * dz;
        }
        grid.computeForce(node, gridNode);
        double temp1 = accelX + gridNode.posX;
        double temp2 = accelY + gridNode.posY;
        double temp3 = accelZ + gridNode.posZ;
        // temp4 damps the step: lighter nodes and nodes whose spring weights sum past 30 take
        // shorter steps. It also pulls the depth back toward zero.
        double temp4 = forceScale * 30 / node.weight;
        if (node.minDistance > 30)
        {
            temp4 += forceScale * Math.sqrt(node.minDistance - 30);
        }
        temp3 -= node.posZ * temp4;
        if (constrained && !node.selected)
        {
            double c1 = 0.002 * node.weight;
            temp1 += c1 * (node.temperature - node.posX);
            temp2 += c1 * (node.energy - node.posY);
            temp4 += c1;
        }
        double x = node.stiffness = temp1;
        double y = node.damping = temp2;
        double z = node.maxForce = temp3;
        double dp = 1 / ((double)(node.minDistance) + temp4);
        double dmt = x * dp;
        double sy = y * dp;
        double sz = z * dp;
        x = dmt * dmt + sy * sy + sz * sz;
        // A step shorter than the temperature, but not tiny, is stretched to exactly the
        // temperature. Longer steps are kept.
        if (x < temperature * temperature && x > 0.001)
        {
            x = temperature / Math.sqrt(x);
            dmt *= x;
            sy *= x;
            sz *= x;
        }
        node.posX += (random.nextDouble() - 0.5) * temperature * 0.5;
        node.posY += (random.nextDouble() - 0.5) * temperature * 0.5;
        node.posZ += (random.nextDouble() - 0.5) * temperature * 0.5;
        node.posX += dmt;
        node.posY += sy;
        node.posZ += sz;

    }

    private void shuffleNodeOrder()
    {
        int idx = 0;
        Iterator it = springGraph.nodes().iterator();
        while (it.hasNext())
        {
            nodeArray[idx++] = (ForceNode)it.next();
        }
        // This is a Fisher-Yates shuffle with the seeded generator. The array is refilled first so
        // each call starts from the graph's node order.
        for (int j = 0; j < nodeCount; ++j)
        {
            int k = random.nextInt(nodeCount - j) + j;

            ForceNode t = nodeArray[j];
            nodeArray[j] = nodeArray[k];
            nodeArray[k] = t;
        }
    }

    /**
     * Runs a single iteration of the springembedder
     * algorithm.
     */
    private void runIteration()
    {
        shuffleNodeOrder();
        this.grid.repulsionScale = forceScale;
        for (int i = 0; i < this.nodeCount; ++i)
        {
            ForceNode node = nodeArray[i];
            if (node.pinned)
            {
                continue;
            }

            double x = node.posX;
            double y = node.posY;

            computeNodeForce(node);

            grid.computeApproxForce(node, x, y);
        }
        grid.contractRoot();
    }

    /**
     * Determines the scheduling parameters (cooling factor)
     * for the algorithm and runs the iterations until the
     * temperature drops to the unit length.
     */
    private void computeSchedule()
    {
        // Iterations per stage: 100 nodes give 30, layout style 0 gives 17, and styles other than
        // 0 and 1 give 50.
        int count = (int)(2 * Math.sqrt(nodeCount) + 10);
        LayoutParameters layoutInput = (SymmetricLayoutInput)getContext();

        if (layoutInput.getLayoutStyle() == 0)
        {
            count = (int)(0.77 * Math.sqrt(nodeCount) + 10);
        }
        else if (layoutInput.getLayoutStyle() != 1)
        {
            count += 20;
        }
        int power = 3;
        // The first stage runs 2 * count iterations and later stages run count * 3 / power, with
        // power 3, 4, 5. For count 30 that is 60, then 30, 22, 18.
        int t = 2 * count;

        if (constrained)
        {
            // Constrained mode starts cooler with stronger forces. The floor guarantees at least
            // one iteration.
            temperature = (count + 10) * unitLength / 5.0;
            if (temperature <= unitLength)
            {
                temperature = unitLength * 1.1;
            }
            forceScale = 0.5;
        }
        else
        {
            temperature = (count + 10) * unitLength;
            forceScale = 0.1;
        }

        while (temperature > unitLength)
        {
            if (t-- <= 0)
            {
                t = count * 3 / power++;
                // Each stage cools by a third and a further 0.5. Once the temperature is below 20
                // unit lengths, the force scale grows too.
                temperature = temperature / 1.5 - 0.5;
                if (temperature < unitLength * 20)
                {
                    forceScale = forceScale * 1.5 + 0.1;
                }
            }
            runIteration();
        }
    }

}
