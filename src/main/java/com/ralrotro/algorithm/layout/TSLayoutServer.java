package com.ralrotro.algorithm.layout;

import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;

/**
 * Defines a generic layout server interface.
 */
public interface TSLayoutServer {

    /**
     * Generates a full layout for the graph specified by the
     * {@link com.ralrotro.drawing.TSDGraph} object. This method modifies the
     * location of the nodes, edges and labels in the graph.
     * 
     * @param graph The graph to layout.
     */
    void globalLayout(TSDGraph graph) throws Exception;

    /**
     * Generates a full layout for the graphs specified by the
     * {@link com.ralrotro.drawing.TSDGraphManager} object. Different
     * implementations may handle nested graphs differently. This method
     * modifies the location of the nodes, edges and labels in the graphs.
     * 
     * @param graphManager Contains all graphs to layout.
     */
    void globalLayout(TSDGraphManager graphManager) throws Exception;

    /**
     * Generates an incremental layout for a certain graph specified by the
     * {@link com.ralrotro.drawing.TSDGraph} object. This method modifies the
     * location of the nodes, edges and labels in the graph.
     * 
     * @param graph The graph to layout.
     */
    void incrementalLayout(TSDGraph graph) throws Exception;

    /**
     * Generates an incremental layout for all graphs specified by the
     * {@link com.ralrotro.drawing.TSDGraphManager} object. Different
     * implementations may handle nested graphs differently. This method
     * modifies the location of the nodes, edges and labels in the graphs.
     * 
     * @param graphManager Contains the graph to layout.
     */
    void incrementalLayout(TSDGraphManager graphManager) throws Exception;

    /**
     * Returns a short description of the version of the layout server.
     * 
     * @return A description of the layout server version.
     */
    String getServerVersion();

    /**
     * Returns a short description of the type of the layout server.
     * 
     * @return A description of the layout server type.
     */
    String getServerType();

	/**
	 * Indicates whether this layout is pure Java or contains any native code.
	 * 
	 * @return <code>false</code> if the layout contains native code,
	 *         <code>true</code> otherwise.
	 */
    boolean isPureJavaLayout();
    
    /**
     * Returns the list of available styles.
     * @return the available styles.
     */
    String getAvailableStyles();

}
