// Stands in for the platform's configuration API: a configuration parameter.
package com.cyvonor.configuration;

public class Parameter {

    private final String name;
    private Object value;

    public Parameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
