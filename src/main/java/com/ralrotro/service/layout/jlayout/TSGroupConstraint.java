package com.ralrotro.service.layout.jlayout;

import com.ralrotro.service.layout.TSSingleNodeListLayoutConstraint;

/**
 * Keeps the nodes of its list together.
 */
public class TSGroupConstraint extends TSSingleNodeListLayoutConstraint {
}
