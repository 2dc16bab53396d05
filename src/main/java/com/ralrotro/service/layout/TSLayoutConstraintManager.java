package com.ralrotro.service.layout;

import com.ralrotro.service.TSConstraintManager;

/**
 * The constraint manager of the layout service, given as the value of the option
 * <code>all:all:graphManager:constraintManager</code>.
 */
public class TSLayoutConstraintManager extends TSConstraintManager {
    /**
     * Creates an empty constraint manager.
     */
    public TSLayoutConstraintManager() {
    }
}
