package com.ralrotro.drawing;

/**
 * A geometric object that covers an area: nodes, connectors and labels.
 * Shapes are attached to such objects.
 */
public interface TSSolidGeometricObject extends TSGeometricObject {
}
