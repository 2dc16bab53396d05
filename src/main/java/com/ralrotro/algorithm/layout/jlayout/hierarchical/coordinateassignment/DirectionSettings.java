package com.ralrotro.algorithm.layout.jlayout.hierarchical.coordinateassignment;

import com.ralrotro.algorithm.layout.jlayout.hierarchical.LayoutState;

/**
 * Stores the flow direction for
 * {@link ConstraintGraphBuilder}. This is for internal use only.
 */
public class DirectionSettings extends LayoutState {
    
    /**
     * Defaults to 3. ConstraintGraphBuilder groups 1 with 3 to select orientation 0; every other
     * value selects orientation 1.
     */
    private int direction = 3;

    /**
     * Sets the direction from one of the available flow directions.
     * 
     * @param direction
     *            A constant indicating the direction.
     */
    public void setDirection( int direction ) {
        // Stored without a range check.
        this.direction = direction;
    }

    /**
     * Retrieves the direction.
     * 
     * @return An int constant for the direction. The default is 3.
     */
    int getDirection() {
        return direction;
    }
}
