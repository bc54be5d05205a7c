// Stands in for the platform's connector code generation: where an OTD was generated during a
// deployment and its class name.
package com.cyvonor.connector.codegen.common;

public class EwayOtdInfo {

    private String name;
    private String path;
    private String javaName;

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getJavaName() {
        return javaName;
    }

    public void setJavaName(String javaName) {
        this.javaName = javaName;
    }
}
