// Stands in for the platform's business-process repository object: a business process (caller
// type 1), the project elements it can call and its BPEL model (a list of receives and invokes).
package com.cyvonor.bpms.common.repository;

import com.cyvonor.bpms.common.model.XMLNode;
import com.cyvonor.bpms.common.model.bpel.Invoke;
import com.cyvonor.bpms.common.model.bpel.Receive;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.model.common.cme.ProcessingDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BusinessProcessRepositoryObject extends ProcessingDefinition {

    private final List<ProjectElement> callable = new ArrayList<>();
    private final List<XMLNode> model = new ArrayList<>();

    public BusinessProcessRepositoryObject() {
        super(1);
    }

    public Collection getBPMSCallableRepositoryObjects() {
        return callable;
    }

    public Object getConcreteModel() {
        return model;
    }

    /** The receives and invokes of the model whose port type is the element. */
    public Collection findBPELElements(Object concreteModel, ProjectElement element) {
        List<XMLNode> found = new ArrayList<>();
        for (Object node : (List) concreteModel) {
            Object portType = node instanceof Receive ? ((Receive) node).getPortType()
                    : node instanceof Invoke ? ((Invoke) node).getPortType() : null;
            if (portType == element) {
                found.add((XMLNode) node);
            }
        }
        return found;
    }

    public void addCallable(ProjectElement element) {
        callable.add(element);
    }

    public void addNode(XMLNode node) {
        model.add(node);
    }
}
