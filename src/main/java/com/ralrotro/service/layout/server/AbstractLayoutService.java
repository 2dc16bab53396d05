package com.ralrotro.service.layout.server;

import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.service.TSConstraintManager;
import com.ralrotro.service.TSService;
import com.ralrotro.service.TSServiceAccessor;
import com.ralrotro.service.TSServiceDescriptor;
import com.ralrotro.service.TSServiceException;
import com.ralrotro.service.TSServiceInputData;
import com.ralrotro.service.TSServiceOutputData;
import com.ralrotro.service.TSServiceParameterDescription;
import com.ralrotro.util.TSLicenseManager;
import com.ralrotro.xml.util.TSObjectTable;

/**
 *  This is the base layout service class. It defines the general layout service
 *  command behavior, and also provides useful helper methods to easily access the layout
 *  services managers, and input data.
 *
 */
public abstract class AbstractLayoutService implements TSService {
    private TSServiceInputData  inputData;
    private TSServiceOutputData outputData;

    private TSServiceDescriptor serviceDescriptor;
    private TSServiceAccessor   accessor;

    /**
     * The debug level, higher number is higher amount of debug information.
     */
    private int debugLevel = 0;

    /**
     * Instantiates a service using the specified service descriptor.
     *
     * @param serviceDescriptor a service descriptor from which to create
     * the service.
     */
    protected AbstractLayoutService(TSServiceDescriptor serviceDescriptor) {
        super();
        this.serviceDescriptor = serviceDescriptor;
        accessor = new TSServiceAccessor(serviceDescriptor);
    }

    /**
     * Returns a text description of the service.
     *
     * @return a description of this service in text.
     */
    public String getTextDescription() {
        return getServiceDescriptor().getDescription().getTextDescription();
    }

    /**
     * Returns the description of the input data.
     *
     * @return the description of the input data.
     */
    public TSServiceParameterDescription getInputDescription() {
        return getServiceDescriptor().getDescription().getInputDescription();
    }

    /**
     * Returns the description of the output data.
     *
     * @return the description of the output data.
     */
    public TSServiceParameterDescription getOutputDescription() {
        return getServiceDescriptor().getDescription().getOutputDescription();
    }

    /**
     * Instantiates the service on the given input data and output data.
     *
     * @param inputData the input data from which the service is instantiated.
     * @param outputData the output data stores the result returned by the service.
     */
    public void run(TSServiceInputData inputData, TSServiceOutputData outputData) {
        TSLicenseManager.initTSSLicensing();
        this.inputData  = inputData;
        this.outputData = outputData;

        if (debugLevel > 0) {
            System.out.println("TSLayoutService.run debug: About to call internalRun.");
        }

        // Initialize output data
        outputData.reset();

        // Call the top level run
        int errorCode = 0;
        try {
            internalRun();
        } catch (TSServiceException e) {
            e.printStackTrace();
            errorCode = e.getErrorCode();
        } catch (Exception e) {
            e.printStackTrace();
            errorCode = 99;
        }

        // Store error code in output data
        outputData.setValue(null, "errorCode", errorCode);

        if (debugLevel > 0) {
            System.out.println("TSLayoutService.run debug: Back from internalRun with outputData " + outputData);
        }

        // Clear internal variables
        this.inputData  = null;
        this.outputData = null;
    }

    /**
     * This method is called when the service is being run remotely.
     * 
     * @see com.ralrotro.service.TSService#runRemote(String)
     */
    public String runRemote(String inputString) {
        TSLicenseManager.initTSSLicensing();
        Object storeObject = null;

        if (debugLevel > 0) {
            System.out.println("TSLayoutService.runRemote debug: Called with input string\n" + inputString);
        }
        // Create and setup the service input object.
        TSServiceInputData dataIn = new TSServiceInputData();

        // Create and setup the service output object.
        TSServiceOutputData dataOut = new TSServiceOutputData();

        // Set input and output data's service names
        dataIn.setServiceName(serviceDescriptor);
        dataOut.setServiceName(serviceDescriptor);

        // Convert inputString to input table
        TSObjectTable table = serviceDescriptor.getConverter().toInputTable(inputString, dataIn, serviceDescriptor);

        // Now run the service
        run(dataIn, dataOut);

        // Finally convert output data to output string and return
        String returnString = serviceDescriptor.getConverter().toOutputString(table, dataOut, serviceDescriptor);
        if (debugLevel > 0) {
            System.out.println("TSLayoutService.runRemote debug: Returning output string\n" + returnString);
        }
        return returnString;
    }

    /**
     * This method is called to perform internal layout service command operation.
     */
    protected abstract void internalRun();

    /**
     * Returns the graph manager of this service.
     *
     * @return the graph manager.
     */
    protected TSDGraphManager getGraphManager() {
        Object gm = accessor.getValue(inputData, null, "all:all:none:graphManager");

        if (!(gm instanceof TSDGraphManager)) {
            // Report the missing or invalid graph manager
            TSServiceAccessor.reportError("all:all:none:graphManager");
        }

        return (TSDGraphManager)gm;
    }

    /**
     * Returns the constraint manager of this service.
     *
     * @param graphManager the graph manager of which the constraint manager is returned.
     * @return the constraint manager.
     */
    protected TSConstraintManager getConstraintManager(TSDGraphManager graphManager) {
        Object cm = inputData.getValue(graphManager, "all:all:graphManager:constraintManager");

        if ((cm != null) && !(cm instanceof TSConstraintManager)) {
            // Report the invalid constraint manager
            TSServiceAccessor.reportError("all:all:graphManager:constraintManager");
        }

        return (TSConstraintManager)cm;
    }

    /**
     * Returns the input data of this service.
     *
     * @return the input data of this service.
     */
    protected TSServiceInputData getInputData() {
        return inputData;
    }

    /**
     * Returns the output data of this service.
     *
     * @return the output data of this service.
     */
    protected TSServiceOutputData getOutputData() {
        return outputData;
    }

    /**
     * Returns the service descriptor of this service.
     *
     * @return the service descriptor of this service.
     */
    protected TSServiceDescriptor getServiceDescriptor() {
        return serviceDescriptor;
    }

    /**
     * Returns the service accessor of this service.
     *
     * @return the service accessor of this service.
     */
    protected TSServiceAccessor getAccessor() {
        return accessor;
    }
}
