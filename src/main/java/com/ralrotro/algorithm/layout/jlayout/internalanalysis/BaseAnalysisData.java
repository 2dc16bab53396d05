package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

/**
 * This class is the base for analysis output data classes.
 */
public abstract class BaseAnalysisData 
    extends AbstractAnalysisData {

    BaseAnalysisData()
    {
    } // BaseAnalysisData()

    /**
     * Releases the data.
     */
    public void release()
    {
        // Only delegates; detaching from the graphs happens in the superclass.
        super.release();
    } // release()
        
    protected String getAttributeString(
    ) 
    {
        return "";
    } // getAttributeString()

} // BaseAnalysisData
