/* Stand-in for the platform's read-only WSDL operation. */
package com.cyvonor.bpms.common.integration.model.wsdlproducer;

import com.cyvonor.bpms.common.model.wsdl.OperationInput;
import com.cyvonor.bpms.common.model.wsdl.OperationOutput;

import java.util.List;

public interface OperationImm {

    String getName();

    OperationInput getInput();

    OperationOutput getOutput();

    List getFaults();
}
