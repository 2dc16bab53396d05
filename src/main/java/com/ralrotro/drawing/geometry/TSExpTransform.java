package com.ralrotro.drawing.geometry;

/**
 * The transform of an expanded (nested) graph. A new transform is the
 * identity.
 */
public class TSExpTransform
{
    /**
     * Creates an identity transform.
     */
    public TSExpTransform()
    {
    }
}
