package com.ralrotro.xml.util;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * A table between the ids of the remote wire format and the objects they stand for.
 */
public class TSObjectTable {
    /**
     * The objects by id.
     */
    private Map objectsById = new HashMap();

    /**
     * The ids by object, compared by identity.
     */
    private Map idsByObject = new IdentityHashMap();

    /**
     * Records that the given id stands for the given object.
     *
     * @param id the id.
     * @param object the object.
     */
    @SuppressWarnings("unchecked")
    public void put(String id, Object object) {
        objectsById.put(id, object);
        idsByObject.put(object, id);
    }

    /**
     * Returns the object the given id stands for.
     *
     * @param id the id.
     * @return the object, or null if the id is not in the table.
     */
    public Object getObject(String id) {
        return objectsById.get(id);
    }

    /**
     * Returns the id of the given object.
     *
     * @param object the object.
     * @return the id, or null if the object is not in the table.
     */
    public String getID(Object object) {
        return (String) idsByObject.get(object);
    }
}
