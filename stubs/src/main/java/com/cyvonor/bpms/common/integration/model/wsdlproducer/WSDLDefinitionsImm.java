/* Stand-in for the platform's read-only WSDL definitions. */
package com.cyvonor.bpms.common.integration.model.wsdlproducer;

import java.util.List;

public interface WSDLDefinitionsImm {

    String getTargetNamespace();

    String getNamespace(String prefix);

    List getMessages();

    List getPortTypes();

    List getTypes();
}
