/* Stand-in for the platform's read-only WSDL port type. */
package com.cyvonor.bpms.common.integration.model.wsdlproducer;

import java.util.List;

public interface PortTypeImm {

    String getName();

    List getOperations();
}
