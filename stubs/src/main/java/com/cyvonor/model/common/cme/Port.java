// Stands in for the platform's connectivity-map model: a named port of a processing definition
// and the type of what passes it.
package com.cyvonor.model.common.cme;

public class Port {

    private final String name;
    private final PortType portType;

    public Port(String name, PortType portType) {
        this.name = name;
        this.portType = portType;
    }

    public String getName() {
        return name;
    }

    public PortType getPortType() {
        return portType;
    }
}
