/*
 * Stand-in for the platform's WSDL document: creates the WSDL model objects, holds the
 * definitions, writes them as WSDL 1.1 XML and reads them back from it.
 */
package com.cyvonor.bpms.common.model.wsdl;

import com.cyvonor.bpms.common.integration.model.wsdlproducer.WSDLDocumentImm;
import com.cyvonor.bpms.common.integration.model.wsdlproducer.WSDLProducer;
import com.cyvonor.bpms.common.model.QName;
import com.cyvonor.bpms.common.model.wsdl.extensions.ExtensibilityElement;

import java.io.Reader;
import java.io.Writer;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class WSDLDocument implements WSDLDocumentImm {

    public static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";
    private static final String XMLNS_NS = "http://www.w3.org/2000/xmlns/";

    private WSDLDefinitions definitions = new WSDLDefinitions();
    private WSDLProducer producer;

    public Operation createOperation() { return new Operation(); }
    public OperationInput createOperationInput() { return new OperationInput(); }
    public OperationOutput createOperationOutput() { return new OperationOutput(); }
    public OperationFault createOperationFault() { return new OperationFault(); }
    public WSDLMessage createWSDLMessage() { return new WSDLMessage(); }
    public Part createPart() { return new Part(); }
    public PortType createPortType() { return new PortType(); }
    public Binding createBinding() { return new Binding(); }
    public ExtensibilityElement createExtensibilityElement() { return new ExtensibilityElement(); }

    public WSDLDefinitions getDocumentDefinitions() { return definitions; }
    public void setDocumentDefinitions(WSDLDefinitions definitions) { this.definitions = definitions; }
    public WSDLProducer getWSDLProducer() { return producer; }
    public void setWSDLProducer(WSDLProducer producer) { this.producer = producer; }

    public String getTargetNamespace() { return definitions.getTargetNamespace(); }
    public void setTargetNamespace(String ns) { definitions.setTargetNamespace(ns); }
    public String getNamespace(String prefix) { return definitions.getNamespace(prefix); }
    public void setNamespace(String prefix, String uri) { definitions.getNamespaces().put(prefix, uri); }

    /** The prefix declared for the namespace URI, or null. */
    public String getNamespacePrefix(String uri) {
        for (Map.Entry<String, String> e : definitions.getNamespaces().entrySet()) {
            if (e.getValue().equals(uri)) {
                return e.getKey();
            }
        }
        return null;
    }

    public void serialize(Writer writer) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        WSDLDefinitions d = definitions;
        Element root = doc.createElementNS(WSDL_NS, "definitions");
        doc.appendChild(root);
        root.setAttributeNS(XMLNS_NS, "xmlns", WSDL_NS);
        attr(root, "name", d.getName());
        attr(root, "targetNamespace", d.getTargetNamespace());
        for (Map.Entry<String, String> ns : d.getNamespaces().entrySet()) {
            root.setAttributeNS(XMLNS_NS, "xmlns:" + ns.getKey(), ns.getValue());
        }
        if (!d.getTypes().isEmpty()) {
            Element types = wsdl(root, "types");
            for (ExtensibilityElement e : d.getTypes()) {
                writeElement(types, e);
            }
        }
        for (WSDLMessage m : d.getMessages()) {
            Element me = wsdl(root, "message");
            attr(me, "name", m.getName());
            for (Part p : m.getParts()) {
                Element pe = wsdl(me, "part");
                attr(pe, "name", p.getName());
                attr(pe, "type", p.getType());
                attr(pe, "element", p.getElement());
            }
        }
        for (PortType pt : d.getPortTypes()) {
            Element pte = wsdl(root, "portType");
            attr(pte, "name", pt.getName());
            for (Operation op : pt.getOperations()) {
                Element oe = wsdl(pte, "operation");
                attr(oe, "name", op.getName());
                if (op.getInput() != null) {
                    io(wsdl(oe, "input"), op.getInput().getName(), op.getInput().getMessage());
                }
                if (op.getOutput() != null) {
                    io(wsdl(oe, "output"), op.getOutput().getName(), op.getOutput().getMessage());
                }
                for (OperationFault f : op.getFaults()) {
                    io(wsdl(oe, "fault"), f.getName(), f.getMessage());
                }
            }
        }
        for (Binding b : d.getBindings()) {
            Element be = wsdl(root, "binding");
            attr(be, "name", b.getName());
            attr(be, "type", b.getType());
            for (ExtensibilityElement e : b.getExtensibilityElements()) {
                writeElement(be, e);
            }
        }
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.transform(new DOMSource(doc), new StreamResult(writer));
    }

    public void load(Reader reader) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element root = f.newDocumentBuilder().parse(new InputSource(reader)).getDocumentElement();
        WSDLDefinitions d = new WSDLDefinitions();
        d.setName(value(root, "name"));
        d.setTargetNamespace(value(root, "targetNamespace"));
        NamedNodeMap attrs = root.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            if ("xmlns".equals(a.getPrefix())) {
                d.getNamespaces().put(a.getLocalName(), a.getValue());
            }
        }
        for (Element e : children(root)) {
            switch (e.getLocalName()) {
                case "types":
                    for (Element s : children(e)) {
                        d.addType(readElement(s));
                    }
                    break;
                case "message":
                    WSDLMessage m = createWSDLMessage();
                    m.setName(value(e, "name"));
                    for (Element pe : children(e)) {
                        Part p = createPart();
                        p.setName(value(pe, "name"));
                        p.setType(value(pe, "type"));
                        p.setElement(value(pe, "element"));
                        m.addPart(p);
                    }
                    d.addMessage(m);
                    break;
                case "portType":
                    PortType pt = createPortType();
                    pt.setName(value(e, "name"));
                    for (Element oe : children(e)) {
                        pt.addOperation(readOperation(oe));
                    }
                    d.addPortType(pt);
                    break;
                case "binding":
                    Binding b = createBinding();
                    b.setName(value(e, "name"));
                    b.setType(value(e, "type"));
                    for (Element x : children(e)) {
                        b.addExtensibilityElement(readElement(x));
                    }
                    d.addBinding(b);
                    break;
                default:
                    break;
            }
        }
        definitions = d;
    }

    private Operation readOperation(Element oe) {
        Operation op = createOperation();
        op.setName(value(oe, "name"));
        for (Element x : children(oe)) {
            String name = value(x, "name");
            String message = value(x, "message");
            if (x.getLocalName().equals("input")) {
                OperationInput in = createOperationInput();
                in.setName(name);
                in.setMessage(message);
                op.setInput(in);
            } else if (x.getLocalName().equals("output")) {
                OperationOutput out = createOperationOutput();
                out.setName(name);
                out.setMessage(message);
                op.setOutput(out);
            } else if (x.getLocalName().equals("fault")) {
                OperationFault fault = createOperationFault();
                fault.setName(name);
                fault.setMessage(message);
                op.addFault(fault);
            }
        }
        return op;
    }

    private ExtensibilityElement readElement(Element e) {
        ExtensibilityElement x = createExtensibilityElement();
        x.setElementType(new QName(e.getNamespaceURI(), e.getPrefix(), e.getLocalName()));
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            if (!"xmlns".equals(a.getPrefix()) && !"xmlns".equals(a.getName())) {
                x.setOtherAttributes(a.getName(), a.getValue());
            }
        }
        for (Element c : children(e)) {
            x.addChild(readElement(c));
        }
        return x;
    }

    private void writeElement(Element parent, ExtensibilityElement x) {
        QName q = x.getElementType();
        String prefix = q.getPrefix();
        String qname = prefix == null || prefix.isEmpty() ? q.getLocalPart() : prefix + ":" + q.getLocalPart();
        Element e = parent.getOwnerDocument().createElementNS(q.getNamespaceURI(), qname);
        if (prefix != null && !prefix.isEmpty() && !q.getNamespaceURI().equals(definitions.getNamespace(prefix))) {
            e.setAttributeNS(XMLNS_NS, "xmlns:" + prefix, q.getNamespaceURI());
        }
        for (Map.Entry<String, String> a : x.getOtherAttributes().entrySet()) {
            attr(e, a.getKey(), a.getValue());
        }
        for (ExtensibilityElement c : x.getChildren()) {
            writeElement(e, c);
        }
        parent.appendChild(e);
    }

    private static Element wsdl(Element parent, String name) {
        Element e = parent.getOwnerDocument().createElementNS(WSDL_NS, name);
        parent.appendChild(e);
        return e;
    }

    private static void io(Element e, String name, String message) {
        attr(e, "name", name);
        attr(e, "message", message);
    }

    private static void attr(Element e, String name, String value) {
        if (value != null) {
            e.setAttribute(name, value);
        }
    }

    private static String value(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    private static java.util.List<Element> children(Element e) {
        java.util.List<Element> list = new java.util.ArrayList<>();
        NodeList nl = e.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
                list.add((Element) nl.item(i));
            }
        }
        return list;
    }
}
