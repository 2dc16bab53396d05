package com.ralrotro.algorithm.layout.jlayout;

import com.ralrotro.algorithm.layout.jlayout.algorithms.AlgorithmResult;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.service.ConstraintManager;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Wraps all data needed in a layout algorithm.
 */
public class LayoutParameters extends AlgorithmResult {
    private TSDGraph graph;
    /**
     * Defaults to global layout. Callers such as LayoutExecutor overwrite this from the context.
     */
    private boolean incremental = false;
    private ConstraintManager constraintManager;
    /**
     * LayoutExecutor reads the style from the service input and does not use this field.
     */
    private int layoutStyle = 1;

    /**
     * The list and set fields start as shared immutable empty collections. Adding to them fails
     * until a mutable collection is stored.
     */
    private List nodes = Collections.EMPTY_LIST;
    private double componentAspectRatio = 1.0;
    /**
     * LayoutParameterLoader halves the service's constant spacings before storing them. For
     * example, a service value of 40 becomes 20, the same as this default.
     */
    private double componentConstantSpacing = 20;
    /**
     * The proportional spacings are stored as given, with no halving.
     */
    private double componentProportionalSpacing = 0.3;
    private double disconnectedNodeConstantSpacing = 20;
    private double disconnectedNodeProportionalSpacing = 0.1;
    private boolean compactComponentsInIncremental = true;
    private boolean detectDisconnectedNodes = true;
    private boolean detectComponents = true;
    private List embeddedNodes = Collections.EMPTY_LIST;
    private List embeddedEdges = Collections.EMPTY_LIST;
    private Set movableConnectors = Collections.EMPTY_SET;

    /**
     * Creates an input without a graph.
     */
    public LayoutParameters() {
        // The constraint manager also stays null here. LayoutExecutor substitutes a new manager
        // when it finds null.
        this.graph = null;
    }

    /**
     * Creates an input for the given graph and constraint manager.
     *
     * @param graph <code>TSDGraph</code>
     * @param constraintManager <code>ConstraintManager</code>
     */
    public LayoutParameters(TSDGraph graph,
                         ConstraintManager constraintManager) {
        // Both values are stored as given, and null is accepted for either.
        this.graph = graph;
        this.constraintManager = constraintManager;
    }

    /**
     * Sets whether components are compacted in incremental layout.
     *
     * @param compactComponentsInIncremental true if components are compacted
     *                                       in incremental layout, false
     *                                       otherwise.
     */
    public void setCompactComponentsInIncremental(boolean
                                                  compactComponentsInIncremental) {
        this.compactComponentsInIncremental = compactComponentsInIncremental;
    }

    /**
     * Returns whether components are compacted in incremental layout.
     *
     * @return True if components are compacted in incremental layout, false
     *   otherwise.
     */
    public boolean getCompactComponentsInIncremental() {
        return compactComponentsInIncremental;
    }

    /**
     * Predicate that determines if disconnected nodes are to be detected and
     * separated from graph components.
     *
     * @return True if disconnected nodes are to be detected and separated from
     *   graph components, false otherwise.
     */
    public boolean getDetectDisconnectedNodes() {
        return detectDisconnectedNodes;
    }

    /**
     * Predicate that determines if disconnected nodes are to be detected and
     * separated from graph components.
     *
     * @param detectDisconnectedNodes true if disconnected nodes are to be
     *                                detected and separated from graph
     *                                components, false otherwise.
     */
    public void setDetectDisconnectedNodes(boolean detectDisconnectedNodes) {
        this.detectDisconnectedNodes = detectDisconnectedNodes;
    }

    /**
     * Predicate that determines if components are to be detected.
     *
     * @return True if components are to be detected, false otherwise.
     */
    public boolean getDetectComponents() {
        return detectComponents;
    }

    /**
     * Predicate that determines if components are to be detected.
     *
     * @param detectComponents true if components are to be detected, false
     *                         otherwise.
     */
    public void setDetectComponents(boolean detectComponents) {
        this.detectComponents = detectComponents;
    }

  /**
   * The desired aspect ratio (defined as width/height) of the area to be
   * occupied by the component.
   *
   * @param aspectRatio the desired aspect ratio of the component span.
   */
  public void setComponentAspectRatio(double aspectRatio) {
    // Stored without validation. For example, 2.0 asks for an area twice as wide as it is tall.
    this.componentAspectRatio = aspectRatio;
  }

  /**
   * Returns the desired aspect ratio (defined as width/height) of the area to
   * be occupied by the component.
   *
   * @return the desired aspect ratio of the component span.
   */
  public double getComponentAspectRatio() {
    return componentAspectRatio;
  }

  /**
   * Set the minimum constant amount of space required between a pair of
   * disconnected nodes in the graph.
   *
   * @param space the minimum constant amount of space required between a pair
   *   of disconnected nodes in the graph.
   */
  public void setDisconnectedNodeConstantSpacing(double space) {
    this.disconnectedNodeConstantSpacing = space;
  }

  /**
   * Get the minimum constant amount of space required between a pair of
   * disconnected nodes in the graph.
   *
   * @return the minimum constant amount of space required between a pair of
   *         disconnected nodes in the graph.
   */
  public double getDisconnectedNodeConstantSpacing() {
    return disconnectedNodeConstantSpacing;
  }

  /**
   * Set the minimum proportional amount of space required between a pair of
   * disconnected nodes in the graph.
   *
   * @param space the minimum proportional amount of space required between a
   *   pair of disconnected nodes in the graph.
   */
  public void setDisconnectedNodeProportionalSpacing(double space) {
    this.disconnectedNodeProportionalSpacing = space;
  }

  /**
   * Returns the minimum proportional amount of space required between a pair
   * of disconnected nodes in the graph.
   *
   * @return the minimum proportional amount of space required between a pair
   *   of disconnected nodes in the graph.
   */
  public double getDisconnectedNodeProportionalSpacing() {
    return disconnectedNodeProportionalSpacing;
  }

  /**
   * Set the minimum constant amount of space required between a pair of
   * graph components.
   *
   * @param space the minimum constant amount of space required between a pair
   *   of graph components.
   */
  public void setComponentConstantSpacing(double space) {
    this.componentConstantSpacing = space;
  }

  /**
   * Get the minimum constant amount of space required between a pair of
   * graph components.
   *
   * @return the minimum constant amount of space required between a pair of
   *         graph components.
   */
  public double getComponentConstantSpacing() {
    return componentConstantSpacing;
  }

  /**
   * Set the minimum proportional amount of space required between a pair of
   * graph components.
   *
   * @param space the minimum proportional amount of space required between a
   *   pair of graph components.
   */
  public void setComponentProportionalSpacing(double space) {
    this.componentProportionalSpacing = space;
  }

  /**
   * Returns the minimum proportional amount of space required between a pair
   * of graph components.
   *
   * @return the minimum proportional amount of space required between a pair
   *   of graph components.
   */
  public double getComponentProportionalSpacing() {
    return componentProportionalSpacing;
  }

    /**
     * Sets the graph.
     *
     * @param graph <code>TSDGraph</code>
     */
    public void setGraph(TSDGraph graph) {
        this.graph = graph;
    }

    /**
     * Returns the graph.
     */
    public TSDGraph getGraph() {
        return graph;
    }

    public boolean getIncremental() {
        return incremental;
    }

    public void setIncremental(boolean incremental) {
        this.incremental = incremental;
    }

    public ConstraintManager getConstraintManager() {
        return constraintManager;
    }

    public void setConstraintManager(ConstraintManager constraintManager) {
        this.constraintManager = constraintManager;
    }

    /**
     * Set list, or null for an empty list.
     */
    public void setNodes(List nodes) {
        // Null is mapped to the shared empty list, so getNodes never returns null. A non-null list
        // is stored as given.
        if (nodes == null) {
            this.nodes = Collections.EMPTY_LIST;
        } else {
            this.nodes = nodes;
        }
    }

    /**
     * Get the list of nodes.
     */
    public List getNodes() {
        return nodes;
    }

    /**
     * Sets the layout style.
     *
     * @param style the layout style.
     */
    public void setLayoutStyle(int style) {
        layoutStyle = style;
    }


    /**
     * Returns the layout style.
     *
     * @return the layout style.
     */
    public int getLayoutStyle() {
        return layoutStyle;
    }

    /**
     * Stored as given; unlike setNodes, null is not replaced here.
     */
    public void setEmbeddedNodes(List folderNodes) {
        this.embeddedNodes = folderNodes;
    }

    public List getEmbeddedNodes() {
        return this.embeddedNodes;
    }

    /**
     * Stored as given; null is not replaced.
     */
    public void setEmbeddedEdges(List portEdges) {
        this.embeddedEdges = portEdges;
    }

    public List getEmbeddedEdges() {
        return this.embeddedEdges;
    }

    /**
     * Stored as given; null is not replaced, so getMovableConnectors can return null after this
     * call.
     */
    public void setMovableConnectors(Set movableConnectors) {
        this.movableConnectors = movableConnectors;
    }

    public Set getMovableConnectors() {
        return this.movableConnectors;
    }
}
