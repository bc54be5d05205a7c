// Stands in for the platform's code-generation framework: one validation error.
package com.cyvonor.codegen.framework.model;

import com.cyvonor.model.common.cme.Deployable;

public class ErrorEntry {

    private final Object connectivityMap;
    private final Deployable deployable;
    private final String message;

    public ErrorEntry(Object connectivityMap, Deployable deployable, String message) {
        this.connectivityMap = connectivityMap;
        this.deployable = deployable;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String toString() {
        return message;
    }
}
