/*
 * Stand-in for the platform's WSDL extension element: any XML element (an XML schema node in the
 * types, an extension in a binding) with its qualified name, attributes and child elements.
 */
package com.cyvonor.bpms.common.model.wsdl.extensions;

import com.cyvonor.bpms.common.model.QName;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExtensibilityElement {

    private QName elementType;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final List<ExtensibilityElement> children = new ArrayList<>();

    public QName getElementType() { return elementType; }
    public void setElementType(QName elementType) { this.elementType = elementType; }
    public void setOtherAttributes(String name, String value) { attributes.put(name, value); }
    public String getOtherAttributes(String name) { return attributes.get(name); }
    public Map<String, String> getOtherAttributes() { return attributes; }
    public void addChild(ExtensibilityElement child) { children.add(child); }
    public List<ExtensibilityElement> getChildren() { return children; }
}
