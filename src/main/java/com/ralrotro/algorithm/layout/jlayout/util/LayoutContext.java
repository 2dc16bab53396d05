package com.ralrotro.algorithm.layout.jlayout.util;

import com.ralrotro.algorithm.layout.jlayout.AbstractLayoutContext;
import com.ralrotro.algorithm.layout.jlayout.LayoutParameters;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;

/**
 * An extension of <code>LayoutParameters</code> class which also includes other
 * properties specific to layout algorithms.
 */
public class LayoutContext extends LayoutParameters {

    /**
     * The layout algorithm to delegate to.
     */
    private AbstractLayoutContext parentLayout;
    
    /**
     * The root of the graph to layout.
     */
    private TSDNode rootNode;
    
    /**
     * Leaves the graph unset. Call setGraph before use.
     */
    public LayoutContext() {
    }
    
    /**
     * Creates a context for the given graph.
     */
    public LayoutContext(TSDGraph graph) {
        super();
        setGraph(graph);
    }
    
    /**
     * Returns the layout algorithm to delegate to.
     *
     * @return the layout algorithm to delegate to.
     */
    public AbstractLayoutContext getParentLayout() {
        // EdgeDirectionNormalizer casts this value to LayoutAlgorithm.
        return parentLayout;
    }

    /**
     * Sets the layout algorithm to delegate to.
     *
     * @param parentLayout the layout algorithm to delegate to.
     */
    public void setParentLayout(AbstractLayoutContext parentLayout) {
        this.parentLayout = parentLayout;
    }


    /**
     * Returns the root of the graph to layout.
     *
     * @return the root of the graph to layout.
     */
    public TSDNode getRootNode() {
        // May be null. EdgeDirectionNormalizer then picks the highest-degree node of each
        // component.
        return rootNode;
    }

    /**
     * Sets the root of the graph to layout.
     *
     * @param rootNode the root of the graph to layout.
     */
    public void setRootNode(TSDNode rootNode) {
        this.rootNode = rootNode;
    }
}
