/* Stand-in for the platform's WSDL operation of a port type: input, output and faults. */
package com.cyvonor.bpms.common.model.wsdl;

import com.cyvonor.bpms.common.integration.model.wsdlproducer.OperationImm;

import java.util.ArrayList;
import java.util.List;

public class Operation implements OperationImm {

    private String name;
    private OperationInput input;
    private OperationOutput output;
    private final List<OperationFault> faults = new ArrayList<>();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public OperationInput getInput() { return input; }
    public void setInput(OperationInput input) { this.input = input; }
    public OperationOutput getOutput() { return output; }
    public void setOutput(OperationOutput output) { this.output = output; }
    public void addFault(OperationFault fault) { faults.add(fault); }
    public List<OperationFault> getFaults() { return faults; }
}
