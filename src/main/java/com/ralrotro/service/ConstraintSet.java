package com.ralrotro.service;

/**
 * The constraints as the routing constraint graph reads them.
 * The same view as {@link ConstraintHolder}.
 */
public interface ConstraintSet extends ConstraintHolder {
}
