// Stands in for the platform's business-process model: a BPEL receive from a partner, on an
// operation of a project element (the partner's port type, e.g. an OTD).
package com.cyvonor.bpms.common.model.bpel;

import com.cyvonor.bpms.common.model.XMLNode;

public class Receive implements XMLNode {

    private final String partner;
    private final Object portType;

    public Receive(String partner, Object portType) {
        this.partner = partner;
        this.portType = portType;
    }

    public String getPartner() {
        return partner;
    }

    public Object getPortType() {
        return portType;
    }
}
