// Stands in for the platform's connectivity-map model: a link from a node's port to another
// node's port, with its connector configuration; what a deployment deploys.
package com.cyvonor.model.common.cme;

import com.cyvonor.repository.RepositoryException;

public class CMLink implements Deployable {

    private final ConnectivityMap map;
    private final String name;
    private final CMNode sourceNode;
    private final String sourcePort;
    private final CMNode destinationNode;
    private final String destinationPort;
    private final ConnectorConfiguration configuration;

    public CMLink(ConnectivityMap map, String name, CMNode sourceNode, String sourcePort,
            CMNode destinationNode, String destinationPort, ConnectorConfiguration configuration) {
        this.map = map;
        this.name = name;
        this.sourceNode = sourceNode;
        this.sourcePort = sourcePort;
        this.destinationNode = destinationNode;
        this.destinationPort = destinationPort;
        this.configuration = configuration;
    }

    public ConnectivityMap getParentConnectivityMap() {
        return map;
    }

    public String getName() {
        return name;
    }

    public CMNode getSourceNode() {
        return sourceNode;
    }

    public String getSourcePort() {
        return sourcePort;
    }

    public CMNode getDestinationNode() {
        return destinationNode;
    }

    public String getDestinationPort() {
        return destinationPort;
    }

    public ConnectorConfiguration getConnectorConfiguration() throws RepositoryException {
        return configuration;
    }
}
