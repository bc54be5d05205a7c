// Stands in for the platform's connector code generation: the connector resource of one
// external system on one server: its JNDI name and whether a codelet already made its RAR.
package com.cyvonor.connector.codegen.common;

public class ResourceRef {

    private final String jndiName;
    private final boolean artifactExists;

    public ResourceRef(String jndiName, boolean artifactExists) {
        this.jndiName = jndiName;
        this.artifactExists = artifactExists;
    }

    public boolean artifactExists() {
        return artifactExists;
    }

    public String getJNDIname() {
        return jndiName;
    }
}
