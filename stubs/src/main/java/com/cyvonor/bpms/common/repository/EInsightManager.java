/*
 * Stand-in for the platform's business-process manager API ("EInsightManager/SBYN200"): creates
 * WSDL documents and read-only copies of them.
 */
package com.cyvonor.bpms.common.repository;

import com.cyvonor.bpms.common.integration.model.wsdlproducer.WSDLDocumentImm;
import com.cyvonor.bpms.common.model.wsdl.WSDLDocument;
import com.cyvonor.repository.API;

import java.io.StringReader;
import java.io.StringWriter;

public class EInsightManager implements API {

    public WSDLDocument createWSDLDocument() { return new WSDLDocument(); }

    /** A copy of the document (through its XML form) that keeps the document's producer. */
    public WSDLDocumentImm createImmutableDocument(WSDLDocument doc) throws Exception {
        StringWriter w = new StringWriter();
        doc.serialize(w);
        WSDLDocument copy = new WSDLDocument();
        copy.load(new StringReader(w.toString()));
        copy.setWSDLProducer(doc.getWSDLProducer());
        return copy;
    }
}
