package com.ralrotro.service;

/**
 * A constraint manager given to the service as the value of the option
 * <code>all:all:graphManager:constraintManager</code>.
 */
public interface ServiceConstraintManager extends ConstraintManager {
}
