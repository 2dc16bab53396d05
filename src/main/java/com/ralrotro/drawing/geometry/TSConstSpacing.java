package com.ralrotro.drawing.geometry;

/**
 * A spacing made of a constant part and a part proportional to a length.
 */
public class TSConstSpacing
{
    /**
     * The constant part.
     */
    private double constantSpacing;

    /**
     * The part proportional to a length.
     */
    private double proportionalSpacing;


    /**
     * Creates a spacing.
     *
     * @param constantSpacing      the constant part.
     * @param proportionalSpacing  the factor applied to a length.
     */
    public TSConstSpacing(double constantSpacing, double proportionalSpacing)
    {
        this.constantSpacing = constantSpacing;
        this.proportionalSpacing = proportionalSpacing;
    }


    /**
     * Returns the constant part of this spacing.
     *
     * @return the constant part.
     */
    public double getConstantSpacing()
    {
        return this.constantSpacing;
    }


    /**
     * Returns the factor that is applied to a length.
     *
     * @return the proportional part.
     */
    public double getProportionalSpacing()
    {
        return this.proportionalSpacing;
    }


    /**
     * Returns the spacing for the given length: the constant part plus the
     * proportional part times the length.
     *
     * @param length  the length the proportional part refers to.
     * @return the combined spacing.
     */
    public double getCombinedSpacing(double length)
    {
        return this.constantSpacing + this.proportionalSpacing * length;
    }
}
