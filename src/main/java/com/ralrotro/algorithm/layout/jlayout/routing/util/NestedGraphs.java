/*
 * Gathers the graphs that a set of routed edges touch, using each graph's marked flag as a
 * temporary set. The public collector saves and clears every graph's mark, marks the nesting chain
 * of each edge's end nodes and path nodes, then walks down from the main graph through marked
 * children only, and finally puts the saved marks back.
 */
package com.ralrotro.algorithm.layout.jlayout.routing.util;

import com.ralrotro.algorithm.layout.jlayout.LayoutEdgeUtils;
import com.ralrotro.algorithm.layout.jlayout.routing.RoutingSettings;
import com.ralrotro.complexity.TSNestingManager;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.util.TSSystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class NestedGraphs {
	
	private NestedGraphs() {
		
	}
	
	/**
	 * Climbs from nestedGraph through its enclosing graphs, marking each one, and stops at null,
	 * at leastCommonGraph or at a graph already marked, since a marked graph's chain above it was
	 * already marked by an earlier call; returns how many graphs it marked.
	 */
	private static int markNestingChain(TSDGraph nestedGraph, TSDGraph leastCommonGraph) {
		int numMarks=0;
		TSDGraph nestingGraph=nestedGraph;
		while(nestingGraph!=null && nestingGraph!=leastCommonGraph && !nestingGraph.isMarked()){
			nestingGraph.setMarked(true);
			numMarks++;
			nestingGraph = TSNestingManager.nestedWithinGraph(nestingGraph);
		}
		return numMarks;
	}

	/**
	 * Returns the main graph followed by every nested graph touched by the given edges, parents
	 * before children; each edge must have the settings' graph as its transform graph.
	 */
	public static List collectMarkedGraphs(RoutingSettings rsettings, List edges){
		TSDGraph mainGraph=rsettings.getGraph();
		List leafGraphs = new LinkedList();
		List allEdges=new LinkedList();
		boolean[] markArray = new boolean[mainGraph.getOwnerGraphManager().numberOfGraphs()];
		//loop over edges
		TSDNode pathNode;
		Iterator it=edges.iterator();
		TSEdge nextEdge=null;
		TSDNode nestedNode=null;
		TSDGraph leastCommonGraph=mainGraph;
		
		List nestedGraphList=leastCommonGraph.getOwnerGraphManager().graphs(false);
		// The saved flags are indexed by list position, so markArray must hold at least
		// numberOfGraphs entries and the same list must be passed to restoreMarks.
		saveAndSetMarks(nestedGraphList,markArray,false);
		
		// the least common graph is always collected
		leastCommonGraph.setMarked(true);
		while(it.hasNext()){
			nextEdge = (TSEdge)it.next();
			TSSystem.tsAssert( nextEdge.getTransformGraph() ==leastCommonGraph, "intergraph edge has different least common graph.");
			TSSystem.tsAssert( nextEdge.isOwned());
                        
                        //if edge is owned
			if(nextEdge.isOwned() ){
				//mark source node graphs first...							
				markNestingChain((TSDGraph)nextEdge.getSourceNode().getOwnerGraph(), leastCommonGraph);
				//mark target node graphs next...
				markNestingChain((TSDGraph)nextEdge.getTargetNode().getOwnerGraph(), leastCommonGraph);	
				//next, mark path nodes graphs...
				List pathNodes = rsettings.getEdgePath((TSDEdge)nextEdge);
				TSDGraph pathGraph;
				TSDGraph nestedGraph;
				if(pathNodes!=null){
					Iterator pathIter = pathNodes.iterator();
					while(pathIter.hasNext()){
						pathNode=(TSDNode)pathIter.next();
						pathGraph=(TSDGraph)pathNode.getOwnerGraph();
						markNestingChain(pathGraph, leastCommonGraph);
						
						// An expanded path node's own nested graph is crossed too, so its chain is
						// marked as well as the chain of the graph that owns the node.
						if(pathNode.isExpanded()){
							nestedGraph=TSNestingManager.getNestedGraph(pathNode);
							if(nestedGraph!=null){
								markNestingChain(nestedGraph, leastCommonGraph);										
							}
						}
					}				
					pathIter=null;
				}
			}
		}
		
		collectNestedGraphs(leastCommonGraph, leafGraphs);
		// Restoring must come after collection, which still reads the marks.
		restoreMarks(nestedGraphList, markArray);
		nestedGraphList=null;
		return leafGraphs;
	}

	/**
	 * Depth-first, adding owner before its children; an unmarked child's whole subtree is skipped.
	 */
	private static void collectNestedGraphs(TSDGraph owner, List leafGraphs){
		List children=new LinkedList();
		
		leafGraphs.add(owner);
		TSNestingManager.buildNestedGraphList(owner,children,false);


		Iterator iter=children.iterator();
		TSDGraph childGraph;
		while(iter.hasNext()){
			childGraph=(TSDGraph)iter.next();
			if(childGraph.isMarked()){
				collectNestedGraphs(childGraph,leafGraphs);
			}
		}
		iter=null;
	}

	/**
	 * Records each graph's current mark by list position, then overwrites it with markValue.
	 */
	private static void saveAndSetMarks(List graphs, boolean[] markArray, boolean markValue) {
		TSSystem.tsAssert(markArray.length>=graphs.size(),"Size of marks array is too small");
		
		Iterator iter = graphs.iterator();
		TSDGraph graph = null;
		int index = 0;
		while (iter.hasNext()) {
			graph = (TSDGraph)iter.next();
			markArray[index++] = graph.isMarked();
			graph.setMarked(markValue);
		}
	}
	
	private static void restoreMarks(List graphs, boolean[] markArray) {
		TSSystem.tsAssert(markArray.length>=graphs.size(),"Size of marks array is too small");
		
		Iterator iter = graphs.iterator();
		TSDGraph graph;
		int index = 0;
		while (iter.hasNext()) {
			graph = (TSDGraph)iter.next();
			graph.setMarked(markArray[index++]);
		}
	}
	
	/**
	 * Gives gb's own edges first, then the intergraph edges reachable from it.
	 */
	public static List getAllEdges(TSDGraph gb) {
		List edges = new ArrayList();
		edges.addAll(gb.edges());
		edges.addAll(LayoutEdgeUtils.getReachableIntergraphEdges(gb));
		
		return edges;
	}
}
