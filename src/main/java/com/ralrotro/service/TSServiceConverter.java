package com.ralrotro.service;

import com.ralrotro.xml.util.TSObjectTable;

import java.io.Serializable;

/**
 * Converts between the wire format of a remote call and the data of a service.
 */
public interface TSServiceConverter extends Serializable {
    /**
     * Reads the given input string into the input data.
     *
     * @param inputString the input in the wire format.
     * @param inputData the input data to fill.
     * @param descriptor the descriptor of the service.
     * @return the table between the ids of the input string and the objects created for them.
     */
    TSObjectTable toInputTable(String inputString, TSServiceInputData inputData,
        TSServiceDescriptor descriptor);

    /**
     * Writes the given output data in the wire format.
     *
     * @param table the table that {@link #toInputTable} returned for the input.
     * @param outputData the output data.
     * @param descriptor the descriptor of the service.
     * @return the output in the wire format.
     */
    String toOutputString(TSObjectTable table, TSServiceOutputData outputData,
        TSServiceDescriptor descriptor);
}
