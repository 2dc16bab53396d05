package com.ralrotro.algorithm;

/**
 * The base of the input and output data objects of algorithms.
 */
public class TSAlgorithmData
{
    /**
     * The result that an algorithm stored in this data object.
     */
    private Object result;


    /**
     * Creates an empty data object.
     */
    public TSAlgorithmData()
    {
    }


    /**
     * Stores the result of an algorithm in this data object.
     *
     * @param result  the result.
     */
    public void setResult(Object result)
    {
        this.result = result;
    }
}
