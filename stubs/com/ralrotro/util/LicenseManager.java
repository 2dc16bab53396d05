/*
 * STAND-IN: the product's licensing cannot be had here. This class stands in for it and
 * refuses every feature: checkFeature never returns 0, whatever the feature, key, setting,
 * system property, file or date.
 */
package com.ralrotro.util;

/**
 * Stand-in for the licence manager that the layout service asks for each feature.
 */
public class LicenseManager {
    /**
     * The feature of a full (non-incremental) layout.
     */
    public static final int LAYOUT_FEATURE = 1;

    /**
     * The feature of an incremental layout.
     */
    public static final int INCREMENTAL_LAYOUT_FEATURE = 2;

    /**
     * The feature of graphs with more than NODE_LIMIT nodes.
     */
    public static final int LARGE_GRAPH_FEATURE = 3;

    /**
     * The feature of the hierarchical layout style.
     */
    public static final int HIERARCHICAL_LAYOUT_FEATURE = 4;

    /**
     * The feature of layout style 2 (orthogonal).
     */
    public static final int LAYOUT_STYLE_2_FEATURE = 5;

    /**
     * The feature of layout style 3 (symmetric).
     */
    public static final int LAYOUT_STYLE_3_FEATURE = 6;

    /**
     * The feature of layout constraints.
     */
    public static final int CONSTRAINTS_FEATURE = 7;

    /**
     * The feature of labeling (operation 1002).
     */
    public static final int LABELING_FEATURE = 8;

    /**
     * The feature of edge routing (operation 1001).
     */
    public static final int OPERATION_1001_FEATURE = 9;

    /**
     * The number of nodes above which a graph needs LARGE_GRAPH_FEATURE.
     */
    public static final int NODE_LIMIT = 100;

    /**
     * The answer for a feature that is not licensed.
     */
    private static final int NOT_LICENSED = 1;

    /**
     * Checks whether the given feature is licensed.
     *
     * @param feature the feature to check.
     * @return 0 if the feature is licensed; this stand-in never returns 0.
     */
    public static int checkFeature( int feature ) {
        return NOT_LICENSED;
    }
}
