// Stands in for the platform's collaboration model: a collaboration port that carries an OTD and
// the OTD root element it uses.
package com.cyvonor.jce.repository;

import com.cyvonor.model.common.ObjectTypeDefinition;
import com.cyvonor.model.common.cme.Port;
import com.cyvonor.model.common.cme.PortType;

public class JavaCollaborationDefinitionParameter extends Port {

    private final ObjectTypeDefinition otd;
    private final String rootElementName;

    public JavaCollaborationDefinitionParameter(String name, ObjectTypeDefinition otd, String rootElementName) {
        super(name, otd instanceof PortType ? (PortType) otd : null);
        this.otd = otd;
        this.rootElementName = rootElementName;
    }

    public ObjectTypeDefinition getObjectTypeDefinition() {
        return otd;
    }

    public String getRootElementName() {
        return rootElementName;
    }
}
