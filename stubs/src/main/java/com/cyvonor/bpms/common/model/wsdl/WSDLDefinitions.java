/*
 * Stand-in for the platform's WSDL definitions: name, target namespace, namespace prefixes, types
 * (schema elements), messages, port types and bindings. A message added under a name already
 * present replaces it.
 */
package com.cyvonor.bpms.common.model.wsdl;

import com.cyvonor.bpms.common.integration.model.wsdlproducer.WSDLDefinitionsImm;
import com.cyvonor.bpms.common.integration.model.wsdlproducer.WSDLDocumentImm;
import com.cyvonor.bpms.common.model.wsdl.extensions.ExtensibilityElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WSDLDefinitions implements WSDLDefinitionsImm {

    private String name;
    private String targetNamespace;
    private final Map<String, String> namespaces = new LinkedHashMap<>();
    private final List<ExtensibilityElement> types = new ArrayList<>();
    private final List<WSDLMessage> messages = new ArrayList<>();
    private final List<PortType> portTypes = new ArrayList<>();
    private final List<Binding> bindings = new ArrayList<>();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTargetNamespace() { return targetNamespace; }
    public void setTargetNamespace(String ns) { this.targetNamespace = ns; }

    /** Prefix to namespace URI. */
    public Map<String, String> getNamespaces() { return namespaces; }
    public String getNamespace(String prefix) { return namespaces.get(prefix); }

    public List<ExtensibilityElement> getTypes() { return types; }
    public void addType(ExtensibilityElement schema) { types.add(schema); }

    public List<WSDLMessage> getMessages() { return messages; }

    public WSDLMessage getMessage(String messageName) {
        for (WSDLMessage m : messages) {
            if (m.getName().equals(messageName)) {
                return m;
            }
        }
        return null;
    }

    public void addMessage(WSDLMessage message) {
        messages.remove(getMessage(message.getName()));
        messages.add(message);
    }

    public List<PortType> getPortTypes() { return portTypes; }
    public void addPortType(PortType portType) { portTypes.add(portType); }
    public List<Binding> getBindings() { return bindings; }
    public void addBinding(Binding binding) { bindings.add(binding); }

    /** Adds the other document's types, messages and port types that this one lacks. */
    public void importWSDLDocumentImm(WSDLDocumentImm doc) {
        WSDLDefinitions other = (WSDLDefinitions) doc.getDocumentDefinitions();
        types.addAll(other.getTypes());
        for (WSDLMessage m : other.getMessages()) {
            if (getMessage(m.getName()) == null) {
                messages.add(m);
            }
        }
        for (PortType pt : other.getPortTypes()) {
            boolean known = false;
            for (PortType own : portTypes) {
                known |= own.getName().equals(pt.getName());
            }
            if (!known) {
                portTypes.add(pt);
            }
        }
    }
}
