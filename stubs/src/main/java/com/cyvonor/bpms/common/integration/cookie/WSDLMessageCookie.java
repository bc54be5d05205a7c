/* Stand-in for the business-process editor's cookie (platform): creates a WSDL message for a part of a node's object. */
package com.cyvonor.bpms.common.integration.cookie;

import com.cyvonor.bpms.common.model.wsdl.WSDLDocument;
import com.cyvonor.bpms.common.model.wsdl.WSDLMessage;
import com.cyvonor.repository.RepositoryException;

import org.openide.nodes.Node;

public interface WSDLMessageCookie extends Node.Cookie {

    WSDLMessage createMessage(WSDLDocument wsdl, String messageName, String componentName)
            throws RepositoryException;
}
