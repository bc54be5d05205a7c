// Stands in for the platform's connectivity-map model: a node standing for an external system.
package com.cyvonor.model.common.cme;

public class ConnectorNode implements CMNode {

    private final String name;
    private final Connectable connectable;

    public ConnectorNode(String name, Connectable connectable) {
        this.name = name;
        this.connectable = connectable;
    }

    public String getName() {
        return name;
    }

    public Connectable getConnectable() {
        return connectable;
    }
}
