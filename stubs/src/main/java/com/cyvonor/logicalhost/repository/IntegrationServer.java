// Stands in for the platform's environment model: an integration server of a logical host, its
// type and the JCA version it supports.
package com.cyvonor.logicalhost.repository;

public class IntegrationServer {

    private final LogicalHost host;
    private final String name;
    private final String type;
    private final String jcaVersion;

    public IntegrationServer(LogicalHost host, String name, String type, String jcaVersion) {
        this.host = host;
        this.name = name;
        this.type = type;
        this.jcaVersion = jcaVersion;
    }

    public LogicalHost getParentLogicalHost() {
        return host;
    }

    public String getName() {
        return name;
    }

    public String getIntegrationServerType() {
        return type;
    }

    public String getIntegrationServerJCAVersion() {
        return jcaVersion;
    }
}
