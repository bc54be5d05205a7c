/*
 * Stand-in for the connector framework's cookie (platform): lets the business-process editor call
 * a web-service operation of a project element (partner, port type, operation, mode).
 */
package com.cyvonor.connector.cookies.common;

import com.cyvonor.bpms.common.integration.model.wsdlproducer.WSDLProducer;
import com.cyvonor.model.common.ProjectElement;

import org.openide.nodes.Node;

public class BpelEditorActivityCookie implements Node.Cookie {

    private final ProjectElement element;
    private final WSDLProducer producer;
    private final String partnerName;
    private final String portTypeName;
    private final String operationName;
    private final String mode;

    public BpelEditorActivityCookie(ProjectElement element, WSDLProducer producer, String partnerName,
            String portTypeName, String operationName, String mode) {
        this.element = element;
        this.producer = producer;
        this.partnerName = partnerName;
        this.portTypeName = portTypeName;
        this.operationName = operationName;
        this.mode = mode;
    }

    public String toString() {
        return partnerName + " " + portTypeName + "." + operationName + " " + mode;
    }
}
