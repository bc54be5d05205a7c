/* Stand-in for the platform's WSDL binding: a name, the port type it binds, and extension elements. */
package com.cyvonor.bpms.common.model.wsdl;

import com.cyvonor.bpms.common.model.wsdl.extensions.ExtensibilityElement;

import java.util.ArrayList;
import java.util.List;

public class Binding {

    private String name;
    private String type;
    private final List<ExtensibilityElement> elements = new ArrayList<>();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public void addExtensibilityElement(ExtensibilityElement e) { elements.add(e); }
    public List<ExtensibilityElement> getExtensibilityElements() { return elements; }
}
