/* Stand-in for the platform's WSDL producer: an object that gives its WSDL document. */
package com.cyvonor.bpms.common.integration.model.wsdlproducer;

import com.cyvonor.bpms.common.ServiceFailedException;

public interface WSDLProducer {

    WSDLDocumentImm getWSDLDocumentImm() throws ServiceFailedException;
}
