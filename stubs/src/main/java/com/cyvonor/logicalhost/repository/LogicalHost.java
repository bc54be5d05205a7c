// Stands in for the platform's environment model: a logical host.
package com.cyvonor.logicalhost.repository;

public class LogicalHost {

    private final String name;

    public LogicalHost(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
