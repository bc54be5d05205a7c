/*
 * Stand-in for the platform repository's persistence support of an object: its stored properties
 * (which versions snapshot and restore) and its access control list.
 */
package com.cyvonor.repository;

import com.cyvonor.repository.persistence.client.ACLHelper;

import java.util.HashMap;
import java.util.Map;

public class PersistableSupport {

    private final Map<String, Object> properties;
    private final ACLHelper aclHelper = new ACLHelper();

    public PersistableSupport(Map<String, Object> properties) { this.properties = properties; }

    public ACLHelper getACLHelper() { return aclHelper; }

    Map<String, Object> snapshot() { return new HashMap<>(properties); }

    void restore(Map<String, Object> state) {
        properties.clear();
        properties.putAll(state);
    }
}
