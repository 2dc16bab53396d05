package com.ralrotro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Options of the service data: defaults of absent options, and removing and restoring an option.
 */
public class ServiceOptionTest {
    private static final String STYLE = "layout:all:graph:layoutStyle";
    private static final String INCREMENTAL = "layout:all:graphManager:incrementalLayout";
    private static final String CONSTRAINTS = "all:all:graphManager:constraintManager";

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

    @Test
    public void removeThenSetOptionRestoresTheOption() {
        TSServiceInputData data = new TSServiceInputData();
        Object manager = new Object();
        Object constraints = new Object();
        data.setOption(manager, CONSTRAINTS, constraints);

        data.remove(manager, CONSTRAINTS);
        assertNull(data.getValue(manager, CONSTRAINTS));
        assertTrue(data.getAllValueList().isEmpty());

        data.setOption(manager, CONSTRAINTS, constraints);
        assertSame(constraints, data.getValue(manager, CONSTRAINTS));
        assertEquals(1, data.getAllValueList().size());
        OptionEntry entry = (OptionEntry) data.getAllValueList().get(0);
        assertSame(manager, entry.getOwner());
        assertEquals(CONSTRAINTS, entry.getName());
        assertSame(constraints, entry.getValue());
    }
}
