/* Stand-in for the platform's WSDL message: a name and its parts. */
package com.cyvonor.bpms.common.model.wsdl;

import java.util.ArrayList;
import java.util.List;

public class WSDLMessage {

    private String name;
    private final List<Part> parts = new ArrayList<>();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void addPart(Part part) { parts.add(part); }
    public List<Part> getParts() { return parts; }
}
