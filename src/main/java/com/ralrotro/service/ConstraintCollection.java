package com.ralrotro.service;

/**
 * The constraints as the constraint solver reads them.
 * The same view as {@link ConstraintHolder}.
 */
public interface ConstraintCollection extends ConstraintHolder {
}
