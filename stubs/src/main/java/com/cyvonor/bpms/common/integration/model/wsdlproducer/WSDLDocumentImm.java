/* Stand-in for the platform's read-only WSDL document. */
package com.cyvonor.bpms.common.integration.model.wsdlproducer;

public interface WSDLDocumentImm {

    WSDLDefinitionsImm getDocumentDefinitions();
}
