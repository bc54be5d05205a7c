/* Stand-in for the platform's qualified XML name: namespace URI, prefix, local part. */
package com.cyvonor.bpms.common.model;

public class QName {

    private final String namespaceURI;
    private final String prefix;
    private final String localPart;

    public QName(String namespaceURI, String prefix, String localPart) {
        this.namespaceURI = namespaceURI;
        this.prefix = prefix;
        this.localPart = localPart;
    }

    public String getNamespaceURI() { return namespaceURI; }
    public String getPrefix() { return prefix; }
    public String getLocalPart() { return localPart; }

    public String toString() { return "{" + namespaceURI + "}" + localPart; }
}
