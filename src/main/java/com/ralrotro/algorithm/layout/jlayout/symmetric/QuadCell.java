package com.ralrotro.algorithm.layout.jlayout.symmetric;

/**
 * A cell of the quadtree. Holds up to four nodes, or four child cells once
 * it contains more nodes than that.
 */
final class QuadCell extends MassNode {
    /**
     * Above four, children holds cells; otherwise the first count slots hold nodes.
     */
    int count;
    MassNode[] children;
}
