// Stands in for the platform's connectivity-map model: what a processing node runs (a
// collaboration, business process or abstract application), with its ports by name. The caller
// type tells which: 0 collaboration, 1 business process, 2 abstract application.
package com.cyvonor.model.common.cme;

import java.util.HashMap;
import java.util.Map;

public class ProcessingDefinition {

    private final int callerType;
    private final Map<String, Port> sources = new HashMap<>();
    private final Map<String, Port> destinations = new HashMap<>();

    public ProcessingDefinition(int callerType) {
        this.callerType = callerType;
    }

    public int getCallerType() {
        return callerType;
    }

    public Port getSource(String name) {
        return sources.get(name);
    }

    public Port getDestination(String name) {
        return destinations.get(name);
    }

    public void addSource(Port port) {
        sources.put(port.getName(), port);
    }

    public void addDestination(Port port) {
        destinations.put(port.getName(), port);
    }
}
