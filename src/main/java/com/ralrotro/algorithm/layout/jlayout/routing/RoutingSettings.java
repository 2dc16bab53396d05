package com.ralrotro.algorithm.layout.jlayout.routing;

import com.ralrotro.algorithm.layout.jlayout.LayoutEdgeUtils;
import com.ralrotro.algorithm.layout.jlayout.LayoutParameters;
import com.ralrotro.algorithm.layout.jlayout.routing.constraints.ConstraintGraph;
import com.ralrotro.algorithm.layout.jlayout.routing.orthogonal.RouteParams;
import com.ralrotro.complexity.TSNestingManager;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSGEdge;
import com.ralrotro.drawing.geometry.TSConstSpacing;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSNode;
import com.ralrotro.graph.EdgeList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Settings for use with the orthogonal edge router.
 */
public class RoutingSettings extends LayoutParameters {


	/**
	 * Plain flags read through isHorizontal and isVertical; they are separate from the per-node
	 * horizontalNodes and verticalNodes sets.
	 */
	private boolean horizontal;
	private boolean vertical;
	
	
	private boolean defaultAllSides;
	private boolean allNodes;
	private boolean allEdges;
	private boolean bendMinimized;
	
	
	/**
	 * The edges selected for routing.
	 */
	private Set selectedEdges;
	private Set horizontalNodes;
	private Set verticalNodes;	
	private Map nodeStates;
	private List edges;
	List extraEdges;
	private RouteParams params;
	boolean useLocalOrder = false;
	private boolean hasObstacles = false;
	boolean preferTurns = false;
	boolean allowDiagonal = false;
	
	
	TSConstSpacing horizontalSpacing;
	TSConstSpacing verticalSpacing;
	TSConstSpacing edgeSpacing;
	TSConstSpacing nodeSpacing;
	
	
	
	
	private ConstraintGraph sourceConstraint;
	private ConstraintGraph targetConstraint;	
	private List excludedEdges;
	private Set markedEdges = new HashSet();
	private List nodePairs;
	private Map edgeLeftLimits = new HashMap();
	private Map edgeRightLimits = new HashMap();
	private Map edgePaths = new HashMap();
	private RoutingListener routingListener;
	
	protected boolean preserveOrder;
	
	
	
	
	
	
	
	private double minimumDistance;
	/**
	 * Creates routing parameters.
	 */
	public RoutingSettings ()
	{
		bendMinimized = false;
		edges = new ArrayList();
		extraEdges = new ArrayList();
		
		// Start from the default parameters.
		params = new RouteParams();
		params.useDefaults ();
		
		
		// Use spacing of 10 by default.
		edgeSpacing = new TSConstSpacing(10,0);
		nodeSpacing = new TSConstSpacing(10,0);
		
		// Both spacings start at the default crossingWeight. Their setters write back into that
		// same field, so whichever setter runs last decides crossingWeight.
		horizontalSpacing = new TSConstSpacing(params.crossingWeight,0);
		verticalSpacing = new TSConstSpacing(params.crossingWeight,0);
		
		selectedEdges = new HashSet ();
		horizontalNodes = new HashSet();
		verticalNodes = new HashSet();
		defaultAllSides = false;
		allNodes = false;
		hasObstacles = false;
		preferTurns = false;
		useLocalOrder = false;
		
		horizontal = false;
		vertical = false;
		
		nodePairs = null;
		// Defaults to true. ParallelEdgeRouter turns it off before running the base router.
		preserveOrder = true;
		allEdges = false;
		nodeStates = new HashMap();
		// Starts at -1. setMinimumDistance stores any value without checks.
		minimumDistance = -1;
		sourceConstraint = null;
		targetConstraint = null;
		
		routingListener = null;
		
		excludedEdges = null;
	}
	
	/**
	 * Requires a non-null edge list, which clearEdges does not leave. Limits are read through the
	 * getters, so an edge with no stored limit counts as 15.
	 */
	public boolean allLimitsSet() {
		boolean success = true;
		Iterator edgeItr = edges.iterator();
		while (edgeItr.hasNext() ) {
			TSDEdge edge = (TSDEdge) edgeItr.next();
			if (getEdgeLeftLimit (edge) == 0) {
				success = false;
			}
			if (getEdgeRightLimit(edge) == 0) {
				success = false;
			}
		}
		return success;
	}
	
	/**
	 * When defaultAllSides is set, this puts gapLimit and bendWeight back to the RouteParams
	 * defaults. That discards values from setLevelGap, setMinGap or a subclass constructor.
	 */
	public void refreshParams() {
		if (defaultAllSides) {
			RouteParams tempParams = new RouteParams();
			tempParams.useDefaults();
			params.gapLimit = tempParams.gapLimit;
			params.bendWeight = tempParams.bendWeight;
		}
	}
	
	/**
	 * Leaves the list null rather than empty. getEdges then returns null until addEdge or addEdges
	 * creates a new EdgeList.
	 */
	public void clearEdges() {
		edges = null;
	}
	
	public void addEdges(List edgeList) {
		if (edges == null) {
			edges = new EdgeList();
		}
		edges.addAll(edgeList);
	}
	
	public void addEdge(TSDEdge edge) {
		if (edges == null) {
			edges = new EdgeList();
		}
		edges.add(edge);
	}
	
	/**
	 * Sets the list of edges to route.
	 *
	 * @param edgeList a list of {@link TSDEdge} objects to be routed.
	 */
	public void setEdges (List edgeList)
	{
		// Copies the caller's list, so later changes to edgeList do not reach the router.
		edges = new ArrayList ();
		edges.addAll (edgeList);
	}
	
	/**
	 * Adds the edges of the layout graph to the edges to route.
	 */
	public void addGraphEdges ()
	{
		// Get the edges in the layout graph.
		List graphEdges = ((TSGraph)getGraph ()).edges ();
		addEdges (graphEdges);
	}
	
	
	/**
	 * Adds the reachable intergraph edges of the layout graph to the edges to route.
	 */
	public void addIncidentEdges ()
	{
		// Get the edges
		List incidentEdges = LayoutEdgeUtils.getReachableIntergraphEdges(getGraph());
		addEdges (incidentEdges);
	}
	
	/**
	 * Gets the list of edges that will be routed.
	 *
	 * @return a list of {@link TSDEdge} objects to be routed.
	 */
	public List getEdges ()
	{
		return edges;
	}
	
	/**
	 * Gets the list of edges that will be routed and are viewable from within this graph.
	 *
	 * @return a list of {@link TSDEdge} objects.
	 */
	public List getViewableEdges ()
	{
		List resultEdges = new ArrayList ();
		
		// Returns an empty list when no graph is attached or the edges were cleared.
		if (getGraph () == null || edges == null)
		{
			return resultEdges;
		}
		
		Iterator edgeItr = edges.iterator ();
		
		while (edgeItr.hasNext ())
		{
			TSDEdge edge = (TSDEdge)edgeItr.next ();
			
			// Skip intergraph edges that are not viewable and edges
			// whose transform graph is not this graph.
			if ((edge.isViewable () || !((TSEdge)edge).isIntergraphEdge ())
					&& ((TSGEdge)edge).getTransformGraph () == getGraph ())
			{
				// Make sure all nodes in the path lie within this graph.
				List path = getEdgePath (edge);
				// An edge with no recorded path is kept. With a path, it is kept only if every
				// path node lies inside this graph.
				if (path == null || (path != null && allWithinGraph (path, getGraph ())))
				{
					resultEdges.add (edge);
				}
			}
		}
		
		return resultEdges;
	}
	
	public void addExtraEdges( List edgeList ) {
		extraEdges.addAll( edgeList );
	}
	
	/**
	 * Walks up the nesting chain from the node's owner graph. The result is true when graph is the
	 * owner or any enclosing graph, and false once the chain runs out.
	 */
	private boolean isWithinGraph (TSDNode node, TSDGraph graph)
	{
		TSDGraph currentGraph = (TSDGraph)((TSNode)node).getOwnerGraph();
		while ((currentGraph != null) && (currentGraph != graph))
		{
			currentGraph = (TSDGraph)TSNestingManager.nestedWithinGraph(currentGraph);
		}
		return (currentGraph != null);
	}
	
	
	private boolean allWithinGraph (List pathNodes, TSDGraph graph)
	{
		boolean result = true;
		Iterator nodeItr = pathNodes.iterator ();
		
		// Stops at the first node outside the graph. An empty path counts as inside.
		while (nodeItr.hasNext () && result == true)
		{
			TSDNode node = (TSDNode)nodeItr.next ();
			result = isWithinGraph (node, graph);
		}
		return result;
	}
	
	
	/**
	 * Sets the minimum spacing between edges.
	 *
	 * @param spacing the spacing between edges.
	 */
	public void setEdgeSpacing (double spacing)
	{
		edgeSpacing =  new TSConstSpacing(spacing,0);
	}
	
	/**
	 * Gets the spacing between edges used by the router.
	 *
	 * @return the spacing between edges.
	 */
	public double getEdgeSpacing ()
	{
		return edgeSpacing.getConstantSpacing();
	}
	
	
	/**
	 * Sets the minimum spacing between nodes and edges.
	 *
	 * @param spacing the spacing between nodes and edges.
	 */
	public void setNodeSpacing (double spacing)
	{
		nodeSpacing =  new TSConstSpacing(spacing,0);
	}
	
	/**
	 * Gets the spacing between nodes and edges used by the router.
	 *
	 * @return the spacing between nodes and edges.
	 */
	public double getNodeSpacing ()
	{
		return nodeSpacing.getConstantSpacing();
	}
	
	
	
	/**
	 * Sets the horizontal spacing for this graph.
	 */
	public void setHorizontalSpacing(double horizontalSpacing2) {
		horizontalSpacing =  new TSConstSpacing(horizontalSpacing2,0);
		params.crossingWeight = horizontalSpacing2;
	}
	
	public double getHorizontalSpacing() {
		return horizontalSpacing.getConstantSpacing();
	}
	
	
	/**
	 * Sets the vertical spacing for this graph.
	 */
	public void setVerticalSpacing(double verticalSpacing2) {
		verticalSpacing =  new TSConstSpacing(verticalSpacing2,0);
		params.crossingWeight = verticalSpacing2;
	}
	
	public void setMinimumDistance( double minimum ) {
		minimumDistance = minimum;
	}
	
	public double getMinimumDistance() {
		return minimumDistance;
	}
	
	
	public double getVerticalSpacing() {
		return verticalSpacing.getConstantSpacing();
	}
	
	/**
	 * Sets the minimal gap.
	 *
	 * @param newGap the minimal gap value
	 */
	public void setMinGap (double newGap)
	{
		// Stored in bendWeight, which refreshParams resets while defaultAllSides is set.
		params.bendWeight = newGap;
	}
	
	
	/**
	 * Sets the level gap.
	 *
	 * @param levelGap the level gap value
	 */
	public void setLevelGap (double levelGap)
	{
		params.gapLimit = levelGap;
	}
	
	/**
	 * Sets the bend penalty for the router.
	 *
	 * @param newBend the bend penalty.
	 */
	public void setBendPenalty (double newBend)
	{
		params.ratioWeight = newBend;
	}
	
	/**
	 * Sets whether all edge bends should be minimized.
	 * The default value is <code>false</code>.
	 *
	 * @param minimize <code>true</code> if all edge bends are minimized.
	 */
	public void setBendMinimized (boolean minimize)
	{
		bendMinimized = minimize;
	}
	
	/**
	 * Indicates whether all edge bends should be minimized.
	 *
	 * @return <code>true</code> if all edge bends are minimized;
	 *        <code>false</code> otherwise. The default value is
	 *         <code>false</code>.
	 */
	public boolean isBendMinimized ()
	{
		return bendMinimized;
	}
	
	
	/**
	 * sides is a four-bit mask, 0 to 15. Clearing masks with 15 - sides. For example, current 13
	 * (1101) cleared by 4 gives 13 & 11 = 9 (1001).
	 */
	public void setNodeSides (TSDNode node, int sides, boolean set) {
		int curSides = 0;
		if( nodeStates.containsKey( node ) ) {
			curSides = ((Integer) nodeStates.get( node )).intValue();
		}
		
		int newSides;
		if( set ) {
			newSides =(curSides | sides);
		}
		else {
			newSides = (curSides & (15 - sides) );
		}
		
		// The result is stored even when it is 0. An explicit 0 then wins over defaultAllSides in
		// getNodeSides.
		nodeStates.put( node, new Integer( newSides ) );
	}
	
	/**
	 * An explicit entry always wins. With no entry, the result is 15 when defaultAllSides is set
	 * and 0 otherwise.
	 */
	public int getNodeSides( TSDNode node ) {
		int sides = 0;
		if( nodeStates.containsKey( node ) ) {
			sides = ((Integer) nodeStates.get( node )).intValue();
		}
		else if( defaultAllSides ) {
			sides = 15;
		}
		
		return sides;
	}
	
	public boolean hasNodeSide( TSDNode node, int side ) {
		return( 0 != (getNodeSides( node ) & side) );
	}
	
	public void setDefaultAllSides( boolean set ) {
		defaultAllSides = set;
	}
	
	public void setAllEdges( boolean set ) {
		allEdges = set;
	}
	
	public void setAllNodes( boolean set ) {
		allNodes = set;
	}
	
	
	public void setNodeAllSides( TSDNode node, boolean set ) {
		setNodeSides( node, 15, set );
	}
	
	/**
	 * Sets whether an edge is selected.
	 *
	 * @param edge the edge to set selected.
	 * @param selected <code>true</code> if the edge is selected; <code>false</code> otherwise.
	 */
	public void setEdgeSelected (TSDEdge edge, boolean selected)
	{
		if (selected)
		{
			selectedEdges.add (edge);
		}
		else
		{
			selectedEdges.remove (edge);
		}
	}
	
	/**
	 * Indicates whether an edge is selected.
	 *
	 * @param edge the edge to query.
	 * @return <code>true</code> if the edge is selected for routing; <code>false</code> otherwise.
	 */
	public boolean isEdgeSelected (TSDEdge edge)
	{
		// If all edges are desired, return true.
		return allEdges || selectedEdges.contains (edge) ;
	}
	
	/**
	 * Sets whether a node is "horizontal".
	 */
	public void setHorizontalNode (TSDNode node, boolean horizontal)
	{
		if (horizontal)
		{
			horizontalNodes.add (node);
		}
		else
		{
			horizontalNodes.remove (node);
		}
	}
	
	/**
	 * Sets whether a node is "vertical".
	 */
	public void setVerticalNode (TSDNode node, boolean vertical)
	{
		if (vertical)
		{
			verticalNodes.add (node);
		}
		else
		{
			verticalNodes.remove (node);
		}
	}
	
	/**
	 * Sets whether a node is both horizontal and vertical.
	 */
	public void setNodeAllDirections (TSDNode node, boolean set) {
		setHorizontalNode( node, set );
		setVerticalNode(node, set);
	}
	
	
	/**
	 * Indicates whether a node is 'horizontal'.
	 *
	 * @param node the node to test.
	 * @return <code>true</code> if the node is horizontal, <code>false</code> otherwise.
	 */
	public boolean isHorizontalNode (TSDNode node)
	{
		// While allNodes is set, every node reports true, and removing it from the set has no
		// visible effect.
		return allNodes || horizontalNodes.contains (node);
	}
	
	/**
	 * Indicates whether an node is "vertical".
	 *
	 * @param node the node to test.
	 * @return <code>true</code> if the node is vertical.
	 */
	public boolean isVerticalNode (TSDNode node)
	{
		return allNodes || verticalNodes.contains (node);
	}
	
	
	
	
	
	public ConstraintGraph getSourceConstraint () {
		return sourceConstraint;
	}
	
	public ConstraintGraph getTargetConstraint () {
		return targetConstraint;
	}
	
	
	public List getExcludedEdges() {
		return excludedEdges;
	}
	
	public void setSourceConstraint( ConstraintGraph graph ) {
		sourceConstraint = graph;
	}
	
	public void setTargetConstraint( ConstraintGraph graph ) {
		targetConstraint = graph;
	}
	
	public void setExcludedEdges( List edges ) {
		excludedEdges = edges;
	}
	
	
	
	
	public void setHasObstacles( boolean has ) {
		hasObstacles = has;
	}
	
	public boolean hasObstacles() {
		return hasObstacles;
	}
	
	public void setPreferTurns( boolean prefer ) {
		preferTurns = prefer;
	}
	
	public void setUseLocalOrder( boolean local ) {
		useLocalOrder = local;
	}


	public void setAllowDiagonal( boolean diagonal ) {
		allowDiagonal = diagonal;
	}		
	

	


	/**
	 * Pairs are stored flat: the first node of each pair sits at an even index and its partner
	 * right after. The list stays null until the first pair is added.
	 */
	public void addNodePair( TSDNode node1, TSDNode node2 ) {
		if( nodePairs == null ) {
			nodePairs = new ArrayList();
		}
		nodePairs.add( node1 );
		nodePairs.add( node2 );
	}
	
	public List getNodePairs() {
		return nodePairs;
	}
	
	public void setEdgeLeftLimit( TSDEdge edge, int limit ) {
		// Only limits from 1 to 15 are stored. Anything else is ignored and leaves the previous
		// value or the default in place.
		if( (limit > 0) && (limit < 16) ) {
			edgeLeftLimits.put( edge, new Integer( limit ) );
		}
	}
	
	public int getEdgeLeftLimit( TSDEdge edge ) {
		Integer limit = (Integer) edgeLeftLimits.get( edge );
		// An edge with no stored limit reports 15.
		int limitVal = 15;
		if( limit != null ) {
			limitVal = limit.intValue();
		}
		return limitVal;
	}
	
	
	
	public void setEdgeRightLimit( TSDEdge edge, int limit ) {
		if( (limit > 0) && (limit < 16) ) {
			edgeRightLimits.put( edge, new Integer( limit ) );
		}
	}
	
	
	public int getEdgeRightLimit( TSDEdge edge ) {
		Integer limit = (Integer) edgeRightLimits.get( edge );
		int limitVal = 15;
		if( limit != null ) {
			limitVal = limit.intValue();
		}
		return limitVal;
	}
	
	
	
	/**
	 * The list is kept as given. getViewableEdges filters edges on these path nodes.
	 */
	public void setEdgePath( TSDEdge edge, List path ) {
		edgePaths.put( edge, path );
	}
	
	public List getEdgePath( TSDEdge edge ) {
		return (List) edgePaths.get( edge );
	}
	
	
	
	/**
	 * Sets the bottom margin.
	 *
	 * @param margin the bottom margin.
	 */
	public void setBottomMargin (double margin)
	{
		// Both bottom entries of portCosts get the same value; the getter reads only the first.
		params.portCosts[1][0] = margin;
		params.portCosts[1][1] = margin;
	}
	
	/**
	 * Gets the bottom margin.
	 *
	 * @return the bottom margin.
	 */
	public double getBottomMargin ()
	{
		return params.portCosts[1][0];
	}
	
	
	/**
	 * Sets the top margin.
	 *
	 * @param margin the top margin.
	 */
	public void setTopMargin (double margin)
	{
		// Both top entries of portCosts get the same value; the getter reads only the first.
		params.portCosts[0][0] = margin;
		params.portCosts[0][1] = margin;
	}
	
	/**
	 * Gets the top margin.
	 *
	 * @return the top margin.
	 */
	public double getTopMargin ()
	{
		return params.portCosts[0][0];
	}
	
	
	/**
	 * Sets the corner cost in this graph.
	 *
	 * @param cost the corner cost.
	 */
	public void setCornerCost (double cost) {
		params.directionWeight = cost;
	}
	
	
	/**
	 * Gets the corner cost in this graph.
	 *
	 * @return the corner cost.
	 */
	public double getCornerCost () {
		return params.directionWeight;
	}
	
	
	
	/**
	 * Sets the route weight, clamped to the range from 1e-10 to 1.
	 *
	 * @param weight the route weight.
	 */
	public void setRouteWeight (double weight) {
		double tempWeight = weight;
		
		// Don't even allow the number to get too low.
		if( weight < 0.0000000001 ) tempWeight = 0.0000000001;
		// Don't allow the number to be greater than one.
		if( weight > 1.0 ) tempWeight = 1.0;
		
		// A NaN weight fails both comparisons and is stored unchanged.
		params.threshold = tempWeight;
	}
	
	
	// Reverses the order of the four direction bits.
	void setHorizontalMask( int mask ) {
		// Bits above 0x8 are dropped. Example: mask 3 (0011) becomes 12 (1100), and mask 6 (0110)
		// stays 6.
		int tempMask =
				(mask & 0x1) * 0x8
				+ (mask & 0x2) * 0x2
				+ (mask & 0x4) / 0x2
				+ (mask & 0x8) / 0x8;
		
		// The horizontal mask goes into allowedDirections, while the vertical mask goes into
		// blockedDirections.
		params.allowedDirections = tempMask;
	}
	
	
	// Reverses the order of the four direction bits.
	void setVerticalMask( int mask ) {
		int tempMask =
				(mask & 0x1) * 0x8
				+ (mask & 0x2) * 0x2
				+ (mask & 0x4) / 0x2
				+ (mask & 0x8) / 0x8;
		
		params.blockedDirections = tempMask;
	}
	
	
	
	public void setHorizontal( boolean horizontal2 ) {
		horizontal =  horizontal2;
	}
	
	
	public boolean isHorizontal(  ) {
		return horizontal;
	}
	
	public void setVertical( boolean vertical2 ) {
		vertical =  vertical2;
	}
	
	
	public boolean isVertical(  ) {
		return vertical;
	}
	
	

	public void setRoutingListener(RoutingListener listener) {
		routingListener = listener;
	}
	
	public RoutingListener getRoutingListener() {
		return routingListener;
	}
	
	public boolean isMarkedEdge(TSDEdge edge) {
		return markedEdges.contains(edge);
	}
	
	public void markEdge(TSDEdge edge) {
		markedEdges.add(edge);
	}
	
	public void markEdges(Set edges) {
		markedEdges.addAll(edges);
	}
	
	/**
	 * Returns the live parameter object, so changes made through it go straight to the router.
	 */
	RouteParams getParams() {
		return params;
	}
	
}
