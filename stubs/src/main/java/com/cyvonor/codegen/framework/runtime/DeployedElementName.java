// Stands in for the platform's code-generation framework: the name the framework gives a
// deployed element (namespace: its connectivity map; local part: the element).
package com.cyvonor.codegen.framework.runtime;

public class DeployedElementName {

    private final String namespace;
    private final String localPart;

    public DeployedElementName(String namespace, String localPart) {
        this.namespace = namespace;
        this.localPart = localPart;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getLocalPart() {
        return localPart;
    }
}
