/* Stand-in for the platform's WSDL port type: a name and its operations. */
package com.cyvonor.bpms.common.model.wsdl;

import com.cyvonor.bpms.common.integration.model.wsdlproducer.PortTypeImm;

import java.util.ArrayList;
import java.util.List;

public class PortType implements PortTypeImm {

    private String name;
    private final List<Operation> operations = new ArrayList<>();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void addOperation(Operation operation) { operations.add(operation); }
    public List<Operation> getOperations() { return operations; }
}
