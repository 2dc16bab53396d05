package com.ralrotro.algorithm;

/**
 * The base of algorithms that read an input data object and write an
 * output data object. <code>run()</code> calls the steps of an algorithm
 * in order; subclasses override the steps they need.
 */
public class TSAlgorithm
{
    /**
     * The input data.
     */
    private TSAlgorithmData inputData;

    /**
     * The output data.
     */
    private TSAlgorithmData outputData;


    /**
     * Creates an algorithm without data objects.
     */
    public TSAlgorithm()
    {
    }


    /**
     * Returns the input data object.
     *
     * @return the input data, or null.
     */
    public TSAlgorithmData getInputData()
    {
        return this.inputData;
    }


    /**
     * Sets the input data object.
     *
     * @param inputData  the input data.
     */
    public void setInputData(TSAlgorithmData inputData)
    {
        this.inputData = inputData;
    }


    /**
     * Returns the output data object.
     *
     * @return the output data, or null.
     */
    public TSAlgorithmData getOutputData()
    {
        return this.outputData;
    }


    /**
     * Sets the output data object.
     *
     * @param outputData  the output data.
     */
    public void setOutputData(TSAlgorithmData outputData)
    {
        this.outputData = outputData;
    }


    /**
     * Runs the algorithm. If <code>checkData()</code> reports a problem
     * nothing else is done; otherwise the steps run in this order:
     * initialize, resetOutputData, parseInputData, preprocess,
     * algorithmBody, postprocess, generateOutputData and cleanup.
     */
    public void run()
    {
        if (checkData() != 0)
        {
            return;
        }

        initialize();
        resetOutputData();
        parseInputData();
        preprocess();
        algorithmBody();
        postprocess();
        generateOutputData();
        cleanup();
    }


    /**
     * Checks the data objects.
     *
     * @return 0 if the algorithm can run, otherwise an error code.
     */
    protected int checkData()
    {
        return 0;
    }


    /**
     * Prepares the algorithm for a run.
     */
    protected void initialize()
    {
    }


    /**
     * Clears the output data before a run.
     */
    protected void resetOutputData()
    {
    }


    /**
     * Reads the input data.
     */
    protected void parseInputData()
    {
    }


    /**
     * Prepares the data for the algorithm body.
     */
    protected void preprocess()
    {
    }


    /**
     * Performs the algorithm.
     *
     * @return the status of the run; 0 if it succeeded.
     */
    protected int algorithmBody()
    {
        return 0;
    }


    /**
     * Restores what <code>preprocess()</code> changed.
     */
    protected void postprocess()
    {
    }


    /**
     * Writes the results to the output data.
     */
    protected void generateOutputData()
    {
    }


    /**
     * Releases what the run held.
     */
    protected void cleanup()
    {
    }
}
