/*
 * Builds a WSDL document for an OTD: it first turns the container into the object model, then
 * walks the objects in model order. For each table, view and prepared statement it adds port-type
 * operations, their request, response and fault messages, and one complexType per message to a
 * single inline schema. Procedures are handed to ProcWSDLGenerator, which records schema types in
 * complexTypes; those types are appended after the walk. Element types come from builtInTypes, and
 * an unmapped Java type aborts the whole generation with an exception. Until generate completes,
 * getWSDLDocument returns null.
 */
package com.cyvonor.sqlserver.builder.wsdl;

import com.cyvonor.bpms.common.model.QName;
import com.cyvonor.bpms.common.model.wsdl.Operation;
import com.cyvonor.bpms.common.model.wsdl.OperationFault;
import com.cyvonor.bpms.common.model.wsdl.OperationInput;
import com.cyvonor.bpms.common.model.wsdl.OperationOutput;
import com.cyvonor.bpms.common.model.wsdl.Part;
import com.cyvonor.bpms.common.model.wsdl.PortType;
import com.cyvonor.bpms.common.model.wsdl.WSDLDefinitions;
import com.cyvonor.bpms.common.model.wsdl.WSDLDocument;
import com.cyvonor.bpms.common.model.wsdl.WSDLMessage;
import com.cyvonor.bpms.common.model.wsdl.extensions.ExtensibilityElement;
import com.cyvonor.bpms.common.repository.EInsightManager;
import com.cyvonor.guirepositorymanager.GUIRepositoryManager;
import com.cyvonor.otd.forest.OtdMetaContainer;
import com.cyvonor.sqlserver.builder.dbmodel.DBObjectImpl;
import com.cyvonor.sqlserver.builder.dbmodel.DBObjectModelImpl;
import com.cyvonor.sqlserver.builder.dbmodel.DBPSObject;
import com.cyvonor.sqlserver.builder.dbmodel.DBProcObject;
import com.cyvonor.sqlserver.builder.dbmodel.DatabaseObjectFactory;
import com.cyvonor.sqlserver.builder.dbmodel.ParameterDescriptor;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Generates the static WSDL of an OTD. Port type <java name> holds, per table or view,
 * <java>SelectOne/SelectMultiple/SelectAll (and for a table Insert/Update/Delete) with messages
 * <op>TableRequest/<op>TableResponse; per procedure <java>Execute (ProcWSDLGenerator); per
 * prepared statement <java>PSSelectOne/PSSelectMultiple/PSSelectAll, PSInsert, PSUpdate or
 * PSDelete after its SQL verb, with messages <op>PSRequest/<op>PSResponse. The listener port type
 * <java name>_WebService holds <java>ReceiveOne, input <java>ReceiveOnePSResponse, for each
 * select statement. Message names equal the message class names the code generators write. The
 * target namespace is the model's namespace + "/" + the OTD's project path.
 */
public class WSDLGenerator {

    /**
     * The namespace of every schema node built here; the document binds it to the prefix "xsd",
     * which type strings such as "xsd:int" rely on.
     */
    public static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";

    /** Message name to schema type name of the procedure messages of the running generation. */
    static HashMap complexTypes = new HashMap();

    /** Java type of a parameter or column to its XML schema type. */
    static final Map builtInTypes = new HashMap();

    static {
        // Keys are matched exactly against javaType. A boxed type such as java.lang.Integer, or
        // java.util.Date, has no entry and makes type() throw. ResultSet and Object both map to
        // xsd:anyType.
        String[][] types = {
            {"boolean", "xsd:boolean"}, {"byte", "xsd:byte"}, {"short", "xsd:short"}, {"int", "xsd:int"},
            {"long", "xsd:long"}, {"float", "xsd:float"}, {"double", "xsd:double"},
            {"java.lang.String", "xsd:string"}, {"java.math.BigDecimal", "xsd:decimal"},
            {"java.sql.Date", "xsd:date"}, {"java.sql.Time", "xsd:time"}, {"java.sql.Timestamp", "xsd:dateTime"},
            {"byte[]", "xsd:base64Binary"}, {"java.lang.Object", "xsd:anyType"}, {"java.sql.ResultSet", "xsd:anyType"},
        };
        for (String[] t : types) {
            builtInTypes.put(t[0], t[1]);
        }
    }

    /**
     * Order matters. generate takes only the first 3 entries for a view, so the select operations
     * must come first and the last three go to tables only.
     */
    private static final String[] TABLE_OPS = {"SelectOne", "SelectMultiple", "SelectAll", "Insert", "Update", "Delete"};

    /**
     * Appended after the model's namespace to form the target namespace, e.g. "p/otd1" gives
     * "urn:cyvonor:sqlserver:otd/p/otd1".
     */
    private final String projectPath;
    /**
     * Assigned only at the end of generate, so a generate that throws leaves the previous
     * document, or null, in place.
     */
    private WSDLDocument wsdlDoc;

    public WSDLGenerator(String projectPath) {
        this.projectPath = projectPath;
    }

    public WSDLDocument getWSDLDocument() { return wsdlDoc; }

    public void generate(OtdMetaContainer container) throws Exception {
        // Reads the seeds again through the factory, so the WSDL reflects the container's current
        // state, with deselected columns dropped.
        DBObjectModelImpl model = (DBObjectModelImpl) DatabaseObjectFactory.transform(container);
        // Reset on each run, because ProcWSDLGenerator fills this shared static map during the
        // loop and the loop after it turns every entry into schema; without the reset, entries
        // from an earlier run would be emitted again.
        complexTypes = new HashMap();
        EInsightManager manager = (EInsightManager) GUIRepositoryManager.getActiveRepository().getAPI("EInsightManager/SBYN200");
        WSDLDocument doc = manager.createWSDLDocument();
        WSDLDefinitions defs = doc.getDocumentDefinitions();
        String tns = model.getNamespace() + "/" + projectPath;
        defs.setName(model.getJavaName());
        doc.setTargetNamespace(tns);
        // Every "tns:..." message and type reference made below resolves against this prefix.
        doc.setNamespace("tns", tns);
        doc.setNamespace("xsd", XSD_NS);
        HashMap schemaAttrs = new HashMap();
        schemaAttrs.put("targetNamespace", tns);
        // Qualified form puts the local elements of every sequence in the target namespace too.
        schemaAttrs.put("elementFormDefault", "qualified");
        ExtensibilityElement schema = populateExtensibilityElement(doc, "schema", schemaAttrs);
        PortType portType = doc.createPortType();
        portType.setName(model.getJavaName());
        // Collects only the ReceiveOne operations of select statements, and is added to the
        // definitions only if it got at least one.
        PortType listener = doc.createPortType();
        listener.setName(model.getJavaName() + "_WebService");
        for (Object o : model.getObjects()) {
            DBObjectImpl obj = (DBObjectImpl) o;
            if (obj instanceof DBProcObject) {
                ProcWSDLGenerator.populateWsdlOperations(doc, portType, (DBProcObject) obj, "PROC_EXECUTE", complexTypes, defs);
            } else if (obj instanceof DBPSObject) {
                DBPSObject ps = (DBPSObject) obj;
                // Takes the first whitespace-separated word of the SQL, lower-cased with
                // Locale.ROOT so that locale rules cannot change the result, e.g. "  SELECT * FROM
                // t" gives "select". Empty SQL gives "".
                String verb = ps.getSqlText().trim().split("\\s+")[0].toLowerCase(Locale.ROOT);
                // A select gives three operations. Insert, update and delete each give one
                // operation named after the capitalised verb, e.g. "update" gives "Update". Any
                // other first word, such as "exec", gives none, so that statement adds nothing to
                // the port type.
                String[] ops = verb.equals("select") ? new String[] {"SelectOne", "SelectMultiple", "SelectAll"}
                        : verb.matches("insert|update|delete") ? new String[] {Character.toUpperCase(verb.charAt(0)) + verb.substring(1)}
                        : new String[0];
                for (String op : ops) {
                    // E.g. Java name "getOrders" and op "SelectOne" give the operation
                    // "getOrdersPSSelectOne" with messages "getOrdersPSSelectOnePSRequest" and
                    // "getOrdersPSSelectOnePSResponse".
                    String name = ps.getJavaName() + "PS" + op;
                    boolean select = op.startsWith("Select");
                    addOperation(doc, portType, name, name + "PSRequest", name + "PSResponse");
                    // Requests list every statement parameter as an element, whatever its
                    // direction, because type() does not read paramType.
                    schema.addChild(type(doc, name + "PSRequest", ps.getParameters(), null));
                    // Select responses list the result columns; insert, update and delete
                    // responses carry a single int rowCount.
                    schema.addChild(select ? type(doc, name + "PSResponse", ps.getFields(), null) : rowCountType(doc, name + "PSResponse"));
                }
                // ReceiveOne is one-way: it has an input but no output or fault. It reuses the
                // PSResponse suffix, so its message and schema type have the same shape as a
                // select response.
                if (verb.equals("select")) {
                    String name = ps.getJavaName() + "ReceiveOne";
                    Operation op = doc.createOperation();
                    op.setName(name);
                    OperationInput in = doc.createOperationInput();
                    in.setName(name + "PSResponse");
                    in.setMessage("tns:" + name + "PSResponse");
                    op.setInput(in);
                    listener.addOperation(op);
                    // Built here directly because addOperation always adds an output and a fault;
                    // the part is named "output", like the other response messages.
                    defs.addMessage(message(doc, name + "PSResponse", "output", "tns:" + name + "PSResponseType"));
                    schema.addChild(type(doc, name + "PSResponse", ps.getFields(), null));
                }
            } else {
                // Views get SelectOne, SelectMultiple and SelectAll, and any other type gets all
                // six operations. Procedures and statements never reach this branch because their
                // classes are tested first.
                int count = "VIEW".equals(obj.getType()) ? 3 : TABLE_OPS.length;
                for (int i = 0; i < count; i++) {
                    String op = TABLE_OPS[i];
                    String name = obj.getJavaName() + op;
                    addOperation(doc, portType, name, name + "TableRequest", name + "TableResponse");
                    // Only Insert and Update send column values, and every op except SelectAll and
                    // Insert adds a trailing string element "where". E.g. an Update request is all
                    // selected columns then where; a SelectAll request is an empty sequence.
                    boolean fields = op.equals("Insert") || op.equals("Update");
                    String where = op.equals("SelectAll") || op.equals("Insert") ? null : "where";
                    schema.addChild(type(doc, name + "TableRequest", fields ? obj.getFields() : List.of(), where));
                    schema.addChild(op.startsWith("Select") ? type(doc, name + "TableResponse", obj.getFields(), null)
                            : rowCountType(doc, name + "TableResponse"));
                }
            }
        }
        // Runs after the loop so that the types recorded for every procedure are present. HashMap
        // iteration leaves their order in the schema unspecified.
        for (Iterator it = complexTypes.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            appendChildNode(schema, ProcWSDLGenerator.populateSchema(doc, model, (String) e.getKey(), (String) e.getValue()));
        }
        // The schema and port types are attached only once all their children are built; the
        // messages were already added to defs as each operation was made.
        defs.addType(schema);
        defs.addPortType(portType);
        if (!listener.getOperations().isEmpty()) {
            defs.addPortType(listener);
        }
        wsdlDoc = doc;
    }

    /** An XML schema node ("complexType", "sequence", "element", ...) with the given attributes. */
    static ExtensibilityElement populateExtensibilityElement(WSDLDocument doc, String xsdLocal, HashMap attrs) {
        // Each entry is set as an other-attribute. A null map gives an element with no attributes,
        // as used for a sequence.
        ExtensibilityElement e = doc.createExtensibilityElement();
        e.setElementType(new QName(XSD_NS, "xsd", xsdLocal));
        if (attrs != null) {
            for (Iterator it = attrs.entrySet().iterator(); it.hasNext();) {
                Map.Entry a = (Map.Entry) it.next();
                e.setOtherAttributes((String) a.getKey(), (String) a.getValue());
            }
        }
        return e;
    }

    static void appendChildNode(ExtensibilityElement parent, ExtensibilityElement child) {
        parent.addChild(child);
    }

    static boolean isBuiltInType(String javaType) {
        return builtInTypes.containsKey(javaType);
    }

    /**
     * Besides adding the operation, adds its request message (part "input"), its response message
     * (part "output") and the DBWebServiceException fault message (part "message", xsd:string)
     * that every operation names. The request and response parts point at "<message>Type"
     * complexTypes, which the caller must add to the schema.
     */
    private void addOperation(WSDLDocument doc, PortType portType, String name, String request, String response) {
        Operation op = doc.createOperation();
        op.setName(name);
        OperationInput in = doc.createOperationInput();
        in.setName(request);
        in.setMessage("tns:" + request);
        op.setInput(in);
        OperationOutput out = doc.createOperationOutput();
        out.setName(response);
        out.setMessage("tns:" + response);
        op.setOutput(out);
        OperationFault fault = doc.createOperationFault();
        fault.setName("DBWebServiceException");
        fault.setMessage("tns:DBWebServiceException");
        op.addFault(fault);
        portType.addOperation(op);
        WSDLDefinitions defs = doc.getDocumentDefinitions();
        defs.addMessage(message(doc, request, "input", "tns:" + request + "Type"));
        defs.addMessage(message(doc, response, "output", "tns:" + response + "Type"));
        defs.addMessage(message(doc, "DBWebServiceException", "message", "xsd:string"));
    }

    private static WSDLMessage message(WSDLDocument doc, String name, String partName, String type) {
        WSDLMessage m = doc.createWSDLMessage();
        m.setName(name);
        Part p = doc.createPart();
        p.setName(partName);
        p.setType(type);
        m.addPart(p);
        return m;
    }

    /** complexType <message>Type: the fields as elements, then an optional string element. */
    private static ExtensibilityElement type(WSDLDocument doc, String message, List fields, String stringElement) throws Exception {
        HashMap attrs = new HashMap();
        // The name ends in "Type" to match the tns:<message>Type reference that message() puts in
        // each part.
        attrs.put("name", message + "Type");
        ExtensibilityElement type = populateExtensibilityElement(doc, "complexType", attrs);
        ExtensibilityElement seq = populateExtensibilityElement(doc, "sequence", null);
        appendChildNode(type, seq);
        for (Object o : fields) {
            ParameterDescriptor p = (ParameterDescriptor) o;
            // Each field is checked as it is reached, so one unmapped Java type anywhere aborts
            // generate. The exception text comes from the wsdl Bundle resource, with the Java name
            // and type filled in.
            if (!isBuiltInType(p.getJavaType())) {
                ResourceBundle b = ResourceBundle.getBundle("com/cyvonor/sqlserver/builder/wsdl/Bundle", Locale.getDefault());
                throw new Exception(MessageFormat.format(b.getString("ERROR_INVAILD_TYPE"),
                        new Object[] {p.getJavaName(), p.getJavaType()}) + "(ERROR_INVAILD_TYPE)");
            }
            appendChildNode(seq, element(doc, p.getJavaName(), (String) builtInTypes.get(p.getJavaType())));
        }
        // The optional trailing element is always xsd:string; generate passes "where" for filtered
        // table operations.
        if (stringElement != null) {
            appendChildNode(seq, element(doc, stringElement, "xsd:string"));
        }
        return type;
    }

    private static ExtensibilityElement rowCountType(WSDLDocument doc, String message) throws Exception {
        ExtensibilityElement type = type(doc, message, List.of(), null);
        // get(0) is the sequence that type() appends first, so rowCount lands inside it; e.g.
        // "xDeleteTableResponseType" holds one int element rowCount.
        appendChildNode(type.getChildren().get(0), element(doc, "rowCount", "xsd:int"));
        return type;
    }

    private static ExtensibilityElement element(WSDLDocument doc, String name, String xsdType) {
        HashMap attrs = new HashMap();
        attrs.put("name", name);
        attrs.put("type", xsdType);
        return populateExtensibilityElement(doc, "element", attrs);
    }
}
