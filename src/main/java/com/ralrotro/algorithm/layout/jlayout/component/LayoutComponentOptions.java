package com.ralrotro.algorithm.layout.jlayout.component;

import com.ralrotro.algorithm.layout.jlayout.AbstractLayoutContext;
import com.ralrotro.algorithm.layout.jlayout.LayoutParameters;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.service.ConstraintManager;

/**
 * Represents the context for the constrained layout component.
 * 
 */
public class LayoutComponentOptions extends LayoutParameters {
	/**
	 * The algorithm to run on each sub-partition.
	 */
	private AbstractLayoutContext layoutAlgorithm;
	
	/**
	 * The algorithm to run on the reduced graph.
	 */
	private AbstractLayoutContext secondaryAlgorithm;
	
	/**
	 * Whether components are detected. When false, the layout component builds a
	 * special hub node in the layout graph which connects all other elements to one component.
	 */
	private boolean hubRequired = true;
	
	/**
	 * Whether constraints are used to connect nodes in the layout graph.
	 */
	private boolean layoutEnabled = true;

	/**
	 * Constructs a layout component context.
	 * 
	 * @param graph graph.
	 * @param constraintManager constraint manager if any
	 */
	public LayoutComponentOptions(TSDGraph graph, ConstraintManager constraintManager) {
		// Holds the algorithm choices and the two flags read by ConstrainedLayoutComponent.
		super(graph, constraintManager);
	}

	/**
	 * Get layout algorithm to run on each sub-partition.
	 * 
	 * @return an algorithmContext to layout each sub-partition.
	 */
	public AbstractLayoutContext getLayoutAlgorithm() {
		// This is null until setLayoutAlgorithm has been called.
		return this.layoutAlgorithm;
	}

	/**
	 * Set the layout algorithm to run on each sub-partition.
	 * 
	 * @param subLayout the algorithm to run on each subPartition
	 */
	public void setLayoutAlgorithm(AbstractLayoutContext subLayout) {
		this.layoutAlgorithm = subLayout;
	}

	/**
	 * Get layout algorithm to run on the reduced graph.
	 * 
	 * @return an algorithmContext to layout the reduced graph.
	 */
	public AbstractLayoutContext getSecondaryAlgorithm() {
		return this.secondaryAlgorithm;
	}

	/**
	 * Set the layout algorithm to run on the reduced graph.
	 * 
	 * @param reducedLayout the algorithm to run on the reduced graph
	 */
	public void setSecondaryAlgorithm(AbstractLayoutContext reducedLayout) {
		this.secondaryAlgorithm = reducedLayout;
	}

	/**
	 * Gets whether to detect components.
	 * 
	 * @return whether to detect components or not.
	 */
	public boolean getDetectComponents() {
		// Returns the hubRequired field. It defaults to true, so by default no super hub is added
		// and components are kept apart.
		return hubRequired;
	}

	/**
	 * Sets whether to detect components or not.
	 * 
	 * @param value whether to detect components or not.
	 */
	public void setDetectComponents(boolean value) {
		this.hubRequired = value;
	}
	
	/**
	 * Gets whether constrained layout is enabled or not.
	 * 
	 * @return whether constrained layout is enabled or not.
	 */
	public boolean isLayoutEnabled() {
		// Defaults to true. When false, constraints play no part in forming the components.
		return layoutEnabled;
	}
	
	/**
	 * Sets whether constrained layout is enabled or not.
	 * 
	 * @param enabled enables constrained layout.
	 */
	public void setLayoutEnabled(boolean enabled) {
		this.layoutEnabled = enabled;
	}
	
}
