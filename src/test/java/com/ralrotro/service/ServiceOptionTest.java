package com.ralrotro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Options of the service data: defaults of absent options.
 */
public class ServiceOptionTest {
    private static final String STYLE = "layout:all:graph:layoutStyle";
    private static final String INCREMENTAL = "layout:all:graphManager:incrementalLayout";

    private static TSServiceDescriptor descriptor() {
        TSServiceParameterDescription input = new TSServiceParameterDescription();
        input.addParameter(STYLE, 1);
        input.addParameter(INCREMENTAL, true);
        return new TSServiceDescriptor("Service",
            new TSServiceDescription("text", input, new TSServiceParameterDescription()), null);
    }

    @Test
    public void absentOptionReadsAsDefaultAndSetOneAsSet() {
        TSServiceDescriptor descriptor = descriptor();
        TSServiceAccessor reader = new TSServiceAccessor(descriptor);
        TSServiceInputData data = new TSServiceInputData();
        data.setServiceName(descriptor);
        Object graph = new Object();
        Object manager = new Object();

        assertNull(data.getValue(graph, STYLE));
        assertEquals(1, reader.getIntValue(data, graph, STYLE));
        assertEquals(1, data.getValueAsInteger(graph, STYLE));
        assertTrue(reader.getBooleanValue(data, manager, INCREMENTAL));
        assertTrue(data.getValueAsBoolean(manager, INCREMENTAL));

        data.setOption(graph, STYLE, 2);
        data.setOption(manager, INCREMENTAL, false);

        assertEquals(2, reader.getIntValue(data, graph, STYLE));
        assertEquals(2, data.getValueAsInteger(graph, STYLE));
        assertFalse(reader.getBooleanValue(data, manager, INCREMENTAL));
        assertFalse(data.getValueAsBoolean(manager, INCREMENTAL));
        // Another owner still reads the default.
        assertEquals(1, reader.getIntValue(data, new Object(), STYLE));
    }
}
