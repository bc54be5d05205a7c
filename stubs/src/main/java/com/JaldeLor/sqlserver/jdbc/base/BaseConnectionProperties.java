/*
 * Stand-in for the vendor driver base's connection properties: the named string settings of one
 * connection (serverName, portNumber, databaseName, user, password, ...).
 */
package com.JaldeLor.sqlserver.jdbc.base;

import java.util.Properties;

public class BaseConnectionProperties {

    private final Properties values = new Properties();

    /** Sets a property; null removes it. */
    public void put(String name, String value) {
        if (value == null) {
            values.remove(name);
        } else {
            values.setProperty(name, value);
        }
    }

    /** The property's value, or null if it is not set. */
    public String get(String name) {
        return values.getProperty(name);
    }

    public BaseConnectionProperties copy() {
        BaseConnectionProperties copy = new BaseConnectionProperties();
        copy.values.putAll(values);
        return copy;
    }
}
