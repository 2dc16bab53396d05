package com.ralrotro.algorithm.layout.jlayout.symmetric;

import com.ralrotro.graph.TSNode;

/**
 * A node with a position and a weight.
 */
class MassNode extends TSNode {
    /**
     * In a QuadCell these fields hold the sums over the contained nodes.
     */
    double posX;    
    double posY;
    double weight;
}
