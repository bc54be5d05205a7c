/*
 * Writes the Java source files that a stored procedure call needs: a request class and its Type
 * class, a response class, a Type class and a TypeList class for each result set, and the response
 * Type class. generate() stores the output directory in a static field. It then runs the request
 * generator, then the response generator, and each writes its files through a
 * JavaClassSourceBuilder. Parameter descriptors are sorted by their param type string (IN, OUT,
 * INOUT, RETURN). ResultSet-typed parameters are paired in order with the procedure's result set
 * descriptors through a running index. Every generated persist/restore or writeObject/readObject
 * pair must write and read fields in the same order, so any change to one side needs a matching
 * change to the other.
 */
package com.cyvonor.sqlserver.codegen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Generates the Java source of the request and response classes used to
 * execute a stored procedure.
 */
public class SqlserverProcWSClassGenerator {
    /**
     * Appended to the procedure's Java name to form the request class name. For example, Java name
     * GetOrders gives GetOrdersExecuteProcRequest, and GetOrdersExecuteProcRequestType for its
     * Type class.
     */
    private static final String PROC_EXEC_REQUEST_TAG = "ExecuteProcRequest";
    /**
     * Appended to the procedure's Java name to form the response class name, and with "Type" after
     * it, the response Type class name.
     */
    private static final String PROC_EXEC_RESPONSE_TAG = "ExecuteProcResponse";
    /**
     * Written into the generated request as the literal returned by getOperationType().
     */
    private static final String PROC_EXEC_OPERATION_TYPE = "PROC_EXECUTE";
    /**
     * Static, so every call shares it. generate() assigns it before any generator method runs, and
     * every output file is created in this directory.
     */
    private static File mWorkingDir;
    /**
     * Passed to addProcWSParams as messageKind. Only this request value changes behaviour there:
     * it drops INOUT ResultSet parameters from the request.
     */
    private static String PROCWSREQUEST = "Request";
    /**
     * Passed as messageKind for the response Type class, where INOUT ResultSet parameters are
     * kept.
     */
    private static String PROCWSRESPONSE = "Response";
    private Logger logger;

    public SqlserverProcWSClassGenerator() {
        // The logger name is the fixed prefix followed by this class's fully qualified name.
        logger = Logger.getLogger("STC.eWay.DB.Sqlserver." + this.getClass().getName());
    }

    /**
     * Generates the request class for the procedure execution and its Type class.
     *
     * @param procDesc procDesc
     * @param packageName packageName
     * @param otdName Name of object type definition
     * @throws Exception Throws {@link Exception}
     */
    private static void addExecProcWSRequestClass(
            final ProcedureDescriptor procDesc,
            final String packageName,
            final String otdName) throws Exception {

        String procName = procDesc.getJavaName();
        String className = procName + PROC_EXEC_REQUEST_TAG;
        // The output file is named after the generated class and placed in mWorkingDir. The source
        // is written as UTF-8, and an existing file with that name is overwritten.
        OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir, className + ".java")), "UTF-8");
        // The builder collects source lines; openBlock and closeBlock emit the lines that open and
        // close a brace block. persist() and close() are called once the class body is complete.
        JavaClassSourceBuilder model = new JavaClassSourceBuilder(osw);
        model.add("package " + packageName + ";");
        model.add("import com.cyvonor.connector.appconn.db.*;");
        model.add("import java.util.Hashtable;");
        model.add("import com.cyvonor.connector.logging.Logger;");
        model.add("import com.cyvonor.connector.logging.LogFactory;");
        model.add("import com.cyvonor.connector.persistence.bpel.PersistableMessage;");
        model.add("import java.io.DataInputStream;");
        model.add("import java.io.DataOutputStream;");
        model.add("import java.io.ObjectInputStream;");
        model.add("import java.io.ObjectOutputStream;");
        // The generated class implements PersistableMessage. Its persist and restore methods,
        // emitted further down, must handle the same fields in the same order.
        model.openBlock("public class " + className + " implements PersistableMessage {");
        model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.DB.Sqlserver.\" + getClass().getName());");
        // Field type is the request Type class, which this method generates after the request
        // class itself.
        model.add("private " + className + "Type " + " request;");
        model.add("private String otd_name;");
        model.add("private String namespace = \"\";");
        // otdName is used verbatim as a type name, so it must be resolvable from the generated
        // package.
        model.add("private " + otdName + " otdInstance;");
        model.add("private Hashtable operations;");
        model.add("private String packageName;");
        model.add("private String operationType = " + "\"" + PROC_EXEC_OPERATION_TYPE + "\"" + ";");
        model.add("private String procName = " + "\"" + procName + "\";");

        // Constructor
        model.openBlock("public " + className + "() {");
        // The OTD name is stored fully qualified. For example, package p.q and OTD Db give
        // "p.q.Db", which is also passed to the Type constructor below.
        model.add("this.otd_name = " + "\"" + packageName + "." + otdName + "\"" + ";");
        model.add("operations = new Hashtable();");
        // Calls the String constructor that is emitted for the Type class at the end of this
        // method.
        model.add("this.request = new " + className + "Type(this.otd_name);");
        model.add("this.packageName = " + "\"" + packageName + "\";");
        model.closeBlock("}");

        model.openBlock("public String getOtdName(){");
        model.add("return this.otd_name;");
        model.closeBlock("}");

        // Namespace getter and setter
        model.openBlock("public String getNamespace(){");
        model.add("return this.namespace;");
        model.closeBlock("}");

        model.openBlock("public void setNamespace(String name) {");
        model.add("this.namespace = name;");
        model.closeBlock("}");

        model.openBlock("public String getPackageName() {");
        model.add("return this.packageName;");
        model.closeBlock("}");


        model.openBlock("public void setInput(" + className + "Type req){");
        model.add("this.logger.debug(\"setInput: \" + req.toString());");
        model.add("this.request = req;");
        model.closeBlock("}");


        // Returns the request object itself, not its Type instance.
        model.openBlock("public " + className + " getInput() {");
        model.add("this.logger.debug(\"getInput: \" + this.toString());");
        model.add("return this;");
        model.closeBlock("}");


        // The accessor name repeats the full class name, e.g.
        // getGetOrdersExecuteProcRequestType().
        model.openBlock("public " + className + "Type get" + className + "Type (){");
        model.add("this.logger.debug(\"Request.getType(): \" + request.toString());");
        model.add("return request;");
        model.closeBlock("}");

        model.openBlock("public void set" + className + "Type (" + className + "Type request" + "){");
        model.add("this.logger.debug(\"Request.setType(): \" + request.toString());");
        model.add("this.request = request;");
        model.closeBlock("}");

        model.openBlock("public void setOtd( " + otdName + " otdInstance) {");
        model.add("this.logger.debug(\"setOtd(): \" + otdInstance.toString());");
        model.add("this.otdInstance = otdInstance;");
        model.closeBlock("}");

        model.openBlock("public " + otdName + " getOtd() {");
        model.add("this.logger.debug(\"getOtd()\" + this.otdInstance);");
        model.add("return this.otdInstance;");
        model.closeBlock("}");

        // The generated IN setters fill this table, and restore rebuilds it. Each key is "set"
        // plus the parameter name, and each value is a two-element list of the value and a Class.
        model.openBlock("public Hashtable getOperations() {");
        model.add("this.logger.debug(\"getOperations():\" + operations.toString());");
        model.add("return this.operations;");
        model.closeBlock("}");

        model.openBlock("public String getOperationType() {");
        model.add("return operationType;");
        model.closeBlock("}");


        model.openBlock("public String getProcName() {");
        model.add("return this.procName;");
        model.closeBlock("}");

        // Emits a field, getter and setter for every IN and INOUT parameter except INOUT
        // ResultSets. It also emits an _isSet flag for each of them, and persist and restore below
        // refer to those fields.
        addProcWSParams(procDesc, model, "IN",PROCWSREQUEST);

        // Persistable interfaces methods
        model.openBlock("public void persist(DataOutputStream dos) throws Exception { ");
        model.add("this.logger.debug(\"Trying to persist \" + getClass().getName());");
        // Stream layout starts with three UTF strings in this fixed order: OTD name, namespace,
        // package name. restore reads them back in the same order.
        model.add("ObjectOutputStream out = new ObjectOutputStream(dos);");
        model.add("out.writeUTF(otd_name);");
        model.add("out.writeUTF(namespace);");
        model.add("out.writeUTF(packageName);");

        // Parameters are visited in descriptor order, and restore walks the same order, so the
        // field sequence in the stream follows the parameter list.
        ArrayList params = procDesc.getParameters();
        for (int i = 0; i < procDesc.getNumParameters(); i++) {
            ParameterDescriptor paramDesc = (ParameterDescriptor) params.get(i);
            String objName = paramDesc.getJavaName();
            String javaType = paramDesc.getJavaType();
            String paramType = paramDesc.getParamType();
            String objInstance = "_" + objName;

            // Covers IN and INOUT parameters only; an INOUT parameter of type java.sql.ResultSet
            // is excluded.
            if (paramType.equals("IN") || paramType.equals("INOUT")) {
                if(!paramType.equals("INOUT") || !javaType.equals("java.sql.ResultSet")) {
                    // Each selected parameter writes its isSet flag first, then its value. For
                    // example, an int parameter Qty emits writeBoolean(_Qty_isSet) followed by
                    // writeInt(_Qty).
                    model.add("out.writeBoolean(" + objInstance + "_isSet);");
                    // Primitive names are matched ignoring case. A type that isPrimitiveType
                    // accepts but that is not one of the seven listed gets only its isSet flag.
                    if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
                        if (javaType.equalsIgnoreCase("boolean")) {
                            model.add("out.writeBoolean(" + objInstance + ");");
                        } else if (javaType.equalsIgnoreCase("byte")) {
                            model.add("out.writeByte(" + objInstance + ");");
                        } else if (javaType.equalsIgnoreCase("double")) {
                            model.add("out.writeDouble(" + objInstance + ");");
                        } else if (javaType.equalsIgnoreCase("float")) {
                            model.add("out.writeFloat(" + objInstance + ");");
                        } else if (javaType.equalsIgnoreCase("int")) {
                            model.add("out.writeInt(" + objInstance + ");");
                        } else if (javaType.equalsIgnoreCase("long")) {
                            model.add("out.writeLong(" + objInstance + ");");
                        } else if (javaType.equalsIgnoreCase("short")) {
                            model.add("out.writeShort(" + objInstance + ");");
                        }
                    } else {
                        // Object values are guarded by a presence flag. A null value writes only
                        // false, and restore then sets the field to null without reading an
                        // object.
                        model.openBlock("if(" + objInstance + " != null) {");
                        // flag tells restore() that an object follows
                        model.add("out.writeBoolean(true);");
                        model.add("out.writeObject(" + objInstance + ");");
                        model.add("} else {");
                        // flag tells restore() that no object follows
                        model.add("out.writeBoolean(false);");
                        model.closeBlock("}");
                    }
                }
            }
        }
        // Closing the ObjectOutputStream also closes the wrapped DataOutputStream, per java.io
        // wrapper behaviour.
        model.add("out.close();");
        model.add("this.logger.debug(\"Successfully persisted: \" + getClass().getName());");
        model.closeBlock("}");


        model.openBlock("public void restore(DataInputStream dis) throws Exception { ");
        model.add("this.logger.debug(\"Trying to restore: \" + getClass().getName());");
        // The ObjectInputStream constructor reads the stream header that the ObjectOutputStream in
        // persist wrote, so both must wrap the stream at the same position.
        model.add("ObjectInputStream in = new ObjectInputStream(dis);");
        model.add("this.otd_name = in.readUTF();");
        model.add("this.namespace = in.readUTF();");
        model.add("this.packageName = in.readUTF();");
        // The operations table is not part of the stream. It is started empty and rebuilt from the
        // restored parameters whose isSet flag is true.
        model.add("this.operations = new Hashtable();");

        for (int i = 0; i < procDesc.getNumParameters(); i++) {
            ParameterDescriptor paramDesc = (ParameterDescriptor) params.get(i);
            String objName = paramDesc.getJavaName();
            String objInstance = "_" + objName;
            String paramType = paramDesc.getParamType();
            // Here the type is mapped through BPELDataTypeUtil before the primitive and ResultSet
            // tests, and the mapped name is also used for the cast emitted below.
            String javaType = BPELDataTypeUtil.getBPELJavaTypeName( paramDesc.getJavaType() );

            if (paramType.equals("IN") || paramType.equals("INOUT")) {
                if(!paramType.equals("INOUT") || !javaType.equals("java.sql.ResultSet")) {
                    model.add("this." + objInstance + "_isSet = in.readBoolean();");
                    if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
                        if (javaType.equalsIgnoreCase("boolean")) {
                            model.add("this." + objInstance + " = in.readBoolean();");
                        } else if (javaType.equalsIgnoreCase("byte")) {
                            model.add("this." + objInstance + " = in.readByte();");
                        } else if (javaType.equalsIgnoreCase("double")) {
                            model.add("this." + objInstance + " = in.readDouble();");
                        } else if (javaType.equalsIgnoreCase("float")) {
                            model.add("this." + objInstance + " = in.readFloat();");
                        } else if (javaType.equalsIgnoreCase("int")) {
                            model.add("this." + objInstance + " = in.readInt();");
                        } else if (javaType.equalsIgnoreCase("long")) {
                            model.add("this." + objInstance + " = in.readLong();");
                        } else if (javaType.equalsIgnoreCase("short")) {
                            model.add("this." + objInstance + " = in.readShort();");
                        }
                    } else {
                        // write code to read the input stream to update Object
                        model.add("boolean hasObject" + i + "= in.readBoolean();");
                        model.openBlock("if(hasObject" + i + ") {");

                        model.add("this." + objInstance + " = (" + javaType + ") in.readObject();");

                        model.add(" } else { ");
                        model.add("this." + objInstance + " = null;");
                        model.closeBlock("}");
                    }

                    // Populate the operations hashtable
                    // Java primitive types have to be treated differently than other objects
                    model.openBlock("if(this." + objInstance + "_isSet) {");
                    model.add("java.util.List al" + objName + " = new java.util.ArrayList();");
                    if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
                      // Need to use object types
                      model.add("al" + objName + ".add(new " + JDBCDataTypeUtil.getJDBCObjectTypeName(javaType) + "(" + objInstance + "));");
                      model.add("al" + objName + ".add(Object.class);");
                    } else {
                      model.add("al" + objName + ".add("+ objInstance + ");");
                      // The class literal uses the descriptor's unmapped Java type, the same as
                      // the setter emitted by addProcWSParams.
                      model.add("al" + objName + ".add(" + paramDesc.getJavaType() + ".class);");
                    }
                    model.add("operations.put(" + "\"" + "set" + objName + "\", al" + objName + ");");
                    model.closeBlock("}");
                }
            }
        }
        model.add("in.close();");
        model.add("this.logger.debug(\"Successfully restored: \" + getClass().getName());");
        model.closeBlock("}");

        // Closes the request class block.
        model.closeBlock("}");
        model.persist();
        model.close();

        // The request Type class holds only a public otd_name field, with a no-arg constructor and
        // a String constructor.
        className = className + "Type";
        osw = new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir, className + ".java")), "UTF-8");
        model = new JavaClassSourceBuilder(osw);
        model.add("package " + packageName + ";");
        model.openBlock("public class " + className + "  {");
        model.add("public String otd_name;");

        model.openBlock("public " + className + "() {");
        model.closeBlock("}");

        model.openBlock("public " + className + "(String otd_name) {");
        model.add("this.otd_name = otd_name;");
        model.closeBlock("}");

        model.closeBlock("}");
        model.persist();
        model.close();
    }

    /**
     * Generates the response class for the procedure execution together with
     * the result set classes and the response Type class.
     *
     * @param procDesc procDesc
     * @param packageName packageName
     * @throws Exception Throws {@link Exception}
     */
    private static void addExecProcWSResponseClass(
            final ProcedureDescriptor procDesc,
            final String packageName) throws Exception {

        String procName = procDesc.getJavaName();
        String className = procName + PROC_EXEC_RESPONSE_TAG;
        // The response class file is created in the same directory and named procedure name plus
        // the response tag.
        OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir, className + ".java")), "UTF-8");
        JavaClassSourceBuilder model = new JavaClassSourceBuilder(osw);

        model.add("package " + packageName + ";");
        model.add("import com.cyvonor.connector.logging.Logger;");
        model.add("import com.cyvonor.connector.logging.LogFactory;");
        model.add("import com.cyvonor.connector.persistence.bpel.PersistableMessage;");
        model.add("import java.io.DataInputStream;");
        model.add("import java.io.DataOutputStream;");
        model.add("import java.io.ObjectInputStream;");
        model.add("import java.io.ObjectOutputStream;");
        model.add("import java.io.IOException;");

        model.openBlock("public class " + className + " implements PersistableMessage {");
        model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.DB.Sqlserver.\" + getClass().getName());");
        // The response class keeps no state of its own; persist and restore delegate to this Type
        // instance.
        model.add("private " + className + "Type " + " response;");


        // Constructor
        model.openBlock("public " + className + "() {");
        model.add(" response" + " = new " + className + "Type();");
        model.closeBlock("}");

        // Getter and Setter
        model.openBlock("public void setOutput(" + className + "Type res){");
        model.add("this.response = res;");
        model.closeBlock("}");

        model.openBlock("public " + className + "Type " + "getOutput() {");
        model.add("this.logger.debug(\"getOutput(): \" + response.toString());");
        model.add("return this.response;");
        model.closeBlock("}");


        // Persistence interfaces methods
        model.openBlock("public void persist(DataOutputStream dos) throws Exception { ");
        model.add("this.logger.debug(\"Trying to persist \" + getClass().getName());");
        // The DataOutputStream is wrapped once. The Type's persist then writes every response
        // field straight into that single object stream.
        model.add("ObjectOutputStream out = new ObjectOutputStream(dos);");
        model.add("response.persist(out);");
        model.add("out.close();");
        model.add("this.logger.debug(\"Successfully persisted \" + getClass().getName());");
        model.closeBlock("}");

        model.openBlock("public void restore(DataInputStream dis) throws Exception { ");
        model.add("this.logger.debug(\"Trying to restore: \" + getClass().getName());");
        model.add("ObjectInputStream in = new ObjectInputStream(dis);");
        // restore hands the same ObjectInputStream to the Type, which reads fields in the order
        // its persist wrote them.
        model.add("response.restore(in);");
        model.add("in.close();");
        model.add("this.logger.debug(\"Successfully restored: \" + getClass().getName());");
        model.closeBlock("}");

        model.closeBlock("}");
        model.persist();
        model.close();
        
        ArrayList params = procDesc.getParameters();
        // Marks where the scan for the next ResultSet parameter resumes. This pairs result set i
        // with the i-th ResultSet-typed parameter.
        int startIndex = 0;

        // First generate all List classes
        for (int i = 0; i < procDesc.getNumResultSets(); i++) {
            String paramName = "";
            String rsName = ((ProcedureResultSetDescriptor) procDesc.getResultSets().get(i)).getName();
            className = rsName + "TypeList";
            // For example, with params [A int, B ResultSet, C ResultSet] and two result sets, pass
            // 0 scans A and B and stops with paramName B. Pass 1 starts at index 2 and picks C. If
            // no ResultSet is found, paramName stays empty and methods become e.g. countList.
            for (int ii = startIndex; ii < params.size(); ii++) {
                // Only elements that are DBObjectChild instances are cast and counted.
                if ( params.get(ii) instanceof DBObjectChild) {
                    ParameterDescriptor paramDesc = (ParameterDescriptor) params.get(ii);
                    String objName = paramDesc.getJavaName();
                    String javaType = BPELDataTypeUtil.getBPELJavaTypeName( paramDesc.getJavaType() );
                    startIndex++;
                    if (javaType.equals("java.sql.ResultSet")) {
                        paramName = objName;
                        break;
                    }                    
                }
            }
            osw = new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir, className + ".java")), "UTF-8");
            model = new JavaClassSourceBuilder(osw);
    
            model.add("package " + packageName + ";");
            model.add("import java.util.Vector;");
            model.add("import java.io.ObjectInputStream;");
            model.add("import java.io.ObjectOutputStream;");
            model.add("import java.io.IOException;");
            model.openBlock("public class " + className + " {");
            
            model.openBlock("public " + className + "() {");
            // The constructor starts with an empty, non-null Vector, so the count and add methods
            // work before any restore.
            model.add("responseCollection = new Vector();");
            model.closeBlock("}");
    
            model.add("private Vector responseCollection;");
            model.add("private long rowCount;");
    
            // The same serialVersionUID literal is emitted into every TypeList class.
            model.add("static final long serialVersionUID = -2718069531751273625L;");
            
            model.openBlock("public void setrowCount(long rowCnt) {");
            model.add("rowCount = rowCnt;");
            model.closeBlock("}");
            model.openBlock("public long getrowCount() { ");
            model.add("return rowCount;");
            model.closeBlock("}");
            
            // Method names embed the paired parameter name. For parameter B they are countBList,
            // setBList, getBList and addBList.
            model.openBlock("public int count" + paramName + "List() { ");
            model.add("return this.responseCollection.size();");
            model.closeBlock("}");
    
            // Vector.set replaces an existing element and throws ArrayIndexOutOfBoundsException
            // for an index at or beyond the current size.
            model.openBlock("public void set" + paramName + "List (int index, " + rsName + "Type result) {");
            model.add("responseCollection.set(index, result);");
            model.closeBlock("}");
    
            // The array setter appends each element after any rows already held; it does not clear
            // the collection first.
            model.openBlock("public void set" + paramName + "List (" + rsName + "Type [] responses) {");
            model.openBlock("for (int i=0;i < responses.length; i++) {");
            model.add("responseCollection.add (responses[i]);");
            model.closeBlock("}");
            model.closeBlock("}");
    
            // Copies the Vector into a new typed array. It returns null only when
            // responseCollection is null.
            model.openBlock("public " + rsName + "Type [] get" + paramName + "List() {");
            model.openBlock("if(responseCollection != null) {");
            model.add(rsName + "Type [] responses = new " + rsName + "Type [responseCollection.size()];");
            model.openBlock("for(int i=0; i<responseCollection.size(); i++) {");
            model.add("responses[i] = (" + rsName + "Type) " + "responseCollection.get(i);");
            model.closeBlock("}");
            model.add("return responses;");
            model.closeBlock("}");
            model.add("return null;");
            model.closeBlock("}");
            

            model.openBlock("public " + rsName +"Type get" + paramName + "List (int index) {");
            model.add("return (" + rsName + "Type)responseCollection.get(index);");
            model.closeBlock("}");
            
            model.openBlock("public void add" + paramName + "List (" + rsName + "Type response) {");
            model.add("responseCollection.add(response);");
            model.closeBlock("}");
            
            // persist/restore methods
            model.openBlock(" protected void persist(java.io.ObjectOutputStream out) throws IOException {"); 
            model.add("out.writeLong(rowCount);");
              
            model.openBlock("if(responseCollection != null) {");
            model.add("out.writeBoolean(true);");
            model.add("out.writeObject(responseCollection);");
            model.closeBlock("} else {");
            model.openBlock("out.writeBoolean(false);");
            model.closeBlock("}");
            model.closeBlock("}");
            model.openBlock("protected void restore(java.io.ObjectInputStream in)throws IOException, ClassNotFoundException {");
            // Reads in persist's order: row count, flag, then the Vector only if the flag is true.
            // Otherwise the collection keeps its current value, the empty Vector when the object
            // was freshly constructed.
            model.add("this.rowCount = in.readLong();");
    
            model.add("boolean hasResponseCollection = in.readBoolean();");
            model.openBlock("if(hasResponseCollection) {");
            model.add("responseCollection = (Vector) in.readObject();");
            model.closeBlock("}");
            model.closeBlock("}");
            model.closeBlock("}");
            model.persist();
            model.close();            
        }
        
        // Second pass: one Serializable row class per result set, with one field per column.
        for (int i = 0; i < procDesc.getNumResultSets(); i++) {
            String rsName = ((ProcedureResultSetDescriptor) procDesc.getResultSets().get(i)).getName();
            className = rsName + "Type";
            osw = new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir, className + ".java")), "UTF-8");
            model = new JavaClassSourceBuilder(osw);
            model.add("package " + packageName + ";");
            
            model.add("import java.util.Map;");
            model.add("import java.io.ObjectInputStream;");
            model.add("import java.io.ObjectOutputStream;");
            model.add("import java.io.Serializable;");
            model.add("import java.io.IOException;");
            model.openBlock("public class " + className + " implements Serializable {");
            
            // The serialVersionUID differs by one from the one emitted into the TypeList classes.
            model.add("static final long serialVersionUID = -2718069531751273626L;");
            
            model.openBlock("public " + className + "() {");
            model.closeBlock("}");
            // Emits the column fields, accessors and isSet flags that writeObject and readObject
            // below refer to.
            addProcWSResultSet(procDesc, model, i);
            
            // The custom writeObject and readObject handle serialization of the row. For each
            // column in order they write the isSet flag, then the value. Objects go through
            // writeObject without a separate presence flag, because Java serialization already
            // encodes null.
            model.openBlock(" private void writeObject(java.io.ObjectOutputStream out) throws IOException {");
            ProcedureResultSetDescriptor procResultSetDesc = (ProcedureResultSetDescriptor) procDesc.getResultSets().get(i);
            // If the descriptor is null, the emitted writeObject and readObject bodies are empty.
            if (procResultSetDesc != null) {
                ArrayList resultSetColumns = procResultSetDesc.getColumns();
                for (int j = 0; j < resultSetColumns.size(); j++) {
                    ProcResultSetParametersDescriptor cDesc = (ProcResultSetParametersDescriptor) resultSetColumns.get(j);
                    String objName = cDesc.getJavaName();
                    String objInstance = "_" + objName;
                    model.add("out.writeBoolean(this." + objInstance + "_isSet);");
                    // The column type is mapped before the primitive test, just as in readObject,
                    // so both sides choose matching write and read calls.
                    String javaType = BPELDataTypeUtil.getBPELJavaTypeName(cDesc.getJavaType());
                    if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
                        if (javaType.equalsIgnoreCase("boolean")) {
                            model.add("out.writeBoolean(" + objInstance + ");");
                        } else if (javaType.equalsIgnoreCase("byte")) {
                            model.add("out.writeByte(" + objInstance + ");");
                        } else if (javaType.equalsIgnoreCase("double")) {
                            model.add("out.writeDouble(" + objInstance + ");");
                        } else if (javaType.equalsIgnoreCase("float")) {
                            model.add("out.writeFloat(" + objInstance + ");");
                        } else if (javaType.equalsIgnoreCase("int")) {
                            model.add("out.writeInt(" + objInstance + ");");
                        } else if (javaType.equalsIgnoreCase("long")) {
                            model.add("out.writeLong(" + objInstance + ");");
                        } else if (javaType.equalsIgnoreCase("short")) {
                            model.add("out.writeShort(" + objInstance + ");");
                        }
                    } else {
                        model.add("out.writeObject(" + objInstance + ");");
                    }
                }
            }
            model.closeBlock("}");
            
            model.openBlock("private void readObject(java.io.ObjectInputStream in)throws IOException, ClassNotFoundException {");
            // Read back each column of the ProcedureResultSetDescriptor
            if (procResultSetDesc != null) {
                ArrayList resultSetColumns = procResultSetDesc.getColumns();
                // Columns are read in the same index order in which writeObject wrote them.
                for (int k = 0; k < resultSetColumns.size(); k++) {
                    ProcResultSetParametersDescriptor cDesc = (ProcResultSetParametersDescriptor) resultSetColumns.get(k);
                    String javaType = BPELDataTypeUtil.getBPELJavaTypeName( cDesc.getJavaType() );
                    String objName = cDesc.getJavaName();
                    String objInstance = "_" + objName;
                    model.add("this." + objInstance + "_isSet =  in.readBoolean();");
                    if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
                        if (javaType.equalsIgnoreCase("boolean")) {
                            model.add("this." + objInstance + " = in.readBoolean();");
                        } else if (javaType.equalsIgnoreCase("byte")) {
                            model.add("this." + objInstance + " = in.readByte();");
                        } else if (javaType.equalsIgnoreCase("double")) {
                            model.add("this." + objInstance + " = in.readDouble();");
                        } else if (javaType.equalsIgnoreCase("float")) {
                            model.add("this." + objInstance + " = in.readFloat();");
                        } else if (javaType.equalsIgnoreCase("int")) {
                            model.add("this." + objInstance + " = in.readInt();");
                        } else if (javaType.equalsIgnoreCase("long")) {
                            model.add("this." + objInstance + " = in.readLong();");
                        } else if (javaType.equalsIgnoreCase("short")) {
                            model.add("this." + objInstance + " = in.readShort();");
                        }
                    } else {
                        model.add("this." + objInstance + " = (" + javaType + ") in.readObject();");
                    }
                }
            }
            model.closeBlock("}");
            
            model.closeBlock("}");
            model.persist();
            model.close();            
        }

        // Response Type class: holds the OUT, INOUT and RETURN values and persists them into the
        // stream its response class passes in.
        className = procName + PROC_EXEC_RESPONSE_TAG + "Type";
        osw = new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir, className + ".java")), "UTF-8");
        model = new JavaClassSourceBuilder(osw);

        model.add("package " + packageName + ";");
        model.add("import com.cyvonor.connector.logging.Logger;");
        model.add("import com.cyvonor.connector.logging.LogFactory;");
        model.add("import java.io.ObjectInputStream;");
        model.add("import java.io.ObjectOutputStream;");
        model.add("import java.io.IOException;");
        model.openBlock("public class " + className + " {");
        model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.DB.Sqlserver.\" + getClass().getName());");

        // if there are no result-sets then define the SPRSCount variable
        if (procDesc.getNumResultSets() == 0) {
            model.add("private int SPRSCount;");
        }

        model.openBlock("public " + className + "() {"); // constructor
        if (procDesc.getNumResultSets() == 0) {
            model.add("this.SPRSCount = 0;");
        }

        // Inside the constructor body, emits code that creates an empty TypeList for each
        // ResultSet-typed RETURN parameter that has a result set to pair with.
        addProcResultSetObjects( model, procDesc, "RETURN");
        model.closeBlock("}");

        // Add parameter get/set methods
        addProcWSParams(procDesc, model, "OUT",PROCWSRESPONSE);
        // Also add the RET parameter
        addProcWSParams(procDesc, model, "RETURN",PROCWSRESPONSE);



        // Add persist() method
        int rsIndex = 0;
        // Stream layout: SPRSCount (only when there are no result sets), then each OUT, INOUT and
        // RETURN parameter in descriptor order. A primitive is written directly. An object gets a
        // presence flag, then its value. The response writes no isSet flags.
        model.openBlock("public void persist(ObjectOutputStream out) throws Exception { ");
        if (procDesc.getNumResultSets() == 0) {
            model.add("this.logger.debug(\"Trying to persist: \" + getClass().getName());");

            // No result sets, so write the SPRSCount
            model.add("out.writeInt(this.SPRSCount);");


            model.add("this.logger.debug(\"Successfully persisted: \" + getClass().getName());");
        }



        for (int i = 0; i < procDesc.getNumParameters(); i++) {

            ParameterDescriptor paramDesc = (ParameterDescriptor) params.get(i);
            String objName = paramDesc.getJavaName();
            String javaType = paramDesc.getJavaType();
            String paramType = paramDesc.getParamType();
            String objInstance = "_" + objName;

            if (paramType.equals("INOUT") || paramType.equals("OUT") || paramType.equals("RETURN")) {
                if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
                    if (javaType.equalsIgnoreCase("boolean")) {
                        model.add("out.writeBoolean(" + objInstance + ");");
                    } else if (javaType.equalsIgnoreCase("byte")) {
                        model.add("out.writeByte(" + objInstance + ");");
                    } else if (javaType.equalsIgnoreCase("double")) {
                        model.add("out.writeDouble(" + objInstance + ");");
                    } else if (javaType.equalsIgnoreCase("float")) {
                        model.add("out.writeFloat(" + objInstance + ");");
                    } else if (javaType.equalsIgnoreCase("int")) {
                        model.add("out.writeInt(" + objInstance + ");");
                    } else if (javaType.equalsIgnoreCase("long")) {
                        model.add("out.writeLong(" + objInstance + ");");
                    } else if (javaType.equalsIgnoreCase("short")) {
                        model.add("out.writeShort(" + objInstance + ");");
                    }
                } else {
                    model.openBlock("if(" + objInstance + " != null) {");
                    // flag tells restore() that an object follows
                    model.add("out.writeBoolean(true);");
                    
                    
                    // A ResultSet parameter is paired with the next result set through rsIndex.
                    // Its TypeList writes its own content into the same stream instead of going
                    // through writeObject, since the generated TypeList classes are not declared
                    // Serializable.
                    if (javaType.equals("java.sql.ResultSet")) {
                        ArrayList resultSets = procDesc.getResultSets();
                        if (resultSets != null && rsIndex < resultSets.size()) {
                            javaType = ((ProcedureResultSetDescriptor) resultSets.get(rsIndex)).getName() + "TypeList";
                            model.add(objInstance + ".persist(out);");
                            rsIndex++;
                        }
                    } else {
                        model.add("out.writeObject(" + objInstance + ");");
                    }
                    
                    model.add("} else {");
                    // flag tells restore() that no object follows
                    model.add("out.writeBoolean(false);");
                    model.closeBlock("}");
                }
            }
        }
        model.closeBlock("}");

        // Reset so that restore pairs ResultSet parameters with result sets in the same order
        // persist used.
        rsIndex = 0;

        // Add restore() method
        model.openBlock("public void restore(ObjectInputStream in) throws Exception { ");

        // SPRSCount is read first under the same condition that made persist write it first.
        if (procDesc.getNumResultSets() == 0) {
            model.add("this.logger.debug(\"Trying to restore: \" + getClass().getName());");

            model.add("this.SPRSCount = in.readInt();");
            model.add("this.logger.debug(\"Successfully restored: \" + getClass().getName());");
        }


        for (int i = 0; i < procDesc.getNumParameters(); i++) {
            
            ParameterDescriptor paramDesc = (ParameterDescriptor) params.get(i);
            String objName = paramDesc.getJavaName();
            String objInstance = "_" + objName;
            String paramType = paramDesc.getParamType();

            if (paramType.equals("OUT") || paramType.equals("INOUT") || paramType.equals("RETURN")) {
                String javaType = BPELDataTypeUtil.getBPELJavaTypeName( paramDesc.getJavaType() );

                // True only when a result set descriptor was available to pair. Only then is the
                // value rebuilt by constructing the TypeList and calling its restore.
                boolean isResultsetType = false;
                if (javaType.equals("java.sql.ResultSet")) {
                    ArrayList resultSets = procDesc.getResultSets();
                    if (resultSets != null && rsIndex < resultSets.size()) {
                        javaType = ((ProcedureResultSetDescriptor) resultSets.get(rsIndex)).getName() + "TypeList";
                        rsIndex++;
                        isResultsetType = true;
                    }
                }
                
                if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
                    if (javaType.equalsIgnoreCase("boolean")) {
                        model.add("this." + objInstance + " = in.readBoolean();");
                    } else if (javaType.equalsIgnoreCase("byte")) {
                        model.add("this." + objInstance + " = in.readByte();");
                    } else if (javaType.equalsIgnoreCase("double")) {
                        model.add("this." + objInstance + " = in.readDouble();");
                    } else if (javaType.equalsIgnoreCase("float")) {
                        model.add("this." + objInstance + " = in.readFloat();");
                    } else if (javaType.equalsIgnoreCase("int")) {
                        model.add("this." + objInstance + " = in.readInt();");
                    } else if (javaType.equalsIgnoreCase("long")) {
                        model.add("this." + objInstance + " = in.readLong();");
                    } else if (javaType.equalsIgnoreCase("short")) {
                        model.add("this." + objInstance + " = in.readShort();");
                    }
                } else {
                    // write code to read the input stream to update Object
                    model.add("boolean hasObject" + i + "= in.readBoolean();");
                    model.openBlock("if(hasObject" + i + ") {");
                    /*
                     * We've got to deal differently with the ResultSet that's being returned from a stored procedure
                     */
                    if (isResultsetType) {
                        // A new TypeList is built and filled from the stream, mirroring the
                        // persist call emitted for ResultSet parameters.
                        model.add(objInstance + " = new " + javaType + "();");
                        model.add(objInstance + ".restore(in);");
                    } else {
                        model.add("this." + objInstance + " = (" + javaType + ") in.readObject();");
                    }
                    
                    model.add(" } else { ");
                    model.add("this." + objInstance + " = null;");
                    model.closeBlock("}");
                }
            }
        }
        model.closeBlock("}");

        model.closeBlock("}");
        model.persist();
        model.close();
    }

    /**
     * Emits constructor statements that create an empty TypeList for each ResultSet-typed
     * parameter of the given kind. It excludes INOUT parameters whose mapped type is
     * java.sql.ResultSet.
     */
    private static void addProcResultSetObjects(JavaClassSourceBuilder model, ProcedureDescriptor procDesc, String paramType) {
        ArrayList params = procDesc.getParameters();
        boolean isRightParamType = false;
        int rsIndex = 0;        
        if (params != null) {
            for (int i = 0; i < procDesc.getNumParameters(); i++) {
                ParameterDescriptor paramDesc = (ParameterDescriptor) params.get(i);
                String javaType = BPELDataTypeUtil.getBPELJavaTypeName(paramDesc.getJavaType() );
                // "IN" uses a prefix test, so it matches IN and INOUT. Other kinds use a suffix
                // test, so "OUT" matches OUT and INOUT, and "RETURN" matches RETURN.
                isRightParamType = paramType.equals("IN") ? paramDesc.getParamType().startsWith(paramType) : paramDesc.getParamType().endsWith(paramType);
                // indexOf("ResultSet") > 0 needs the text after the first character. For
                // "java.sql.ResultSet" it is 9, so the test passes.
                if(isRightParamType 
                        && (!javaType.equals("java.sql.ResultSet") || !paramDesc.getParamType().equalsIgnoreCase("INOUT") ) 
                        && javaType.indexOf("ResultSet") > 0 ) {
                    ArrayList resultSets = procDesc.getResultSets();
                    // rsIndex counts only parameters matched in this call, so the first matching
                    // parameter gets result set 0. Once the result sets run out, nothing is
                    // emitted.
                    if (resultSets != null && rsIndex < resultSets.size()) {
                        javaType = ((ProcedureResultSetDescriptor) resultSets.get(rsIndex)).getName() + "TypeList";
                        rsIndex++;
                        model.add("_" + paramDesc.getJavaName() + "= new " + javaType + "();");
                    }
                }
            }
        }
        
    }
    
    /**
     * For each parameter of the given kind, emits a private field, a getter and a setter. For "IN"
     * it also emits an _isSet flag, its accessor, and an operations table entry. The target class
     * must already declare logger and, for "IN", operations.
     */
    private static void addProcWSParams(ProcedureDescriptor procDesc, JavaClassSourceBuilder model, String paramType, String messageKind) {


        ArrayList params = procDesc.getParameters();
        boolean isRightParamType = false;
        int rsIndex = 0;
        
        if (params != null) {
            for (int i = 0; i < procDesc.getNumParameters(); i++) {
        // Add parameter get/set methods
            ParameterDescriptor paramDesc = (ParameterDescriptor) params.get(i);
            String javaType = BPELDataTypeUtil.getBPELJavaTypeName( paramDesc.getJavaType() );

            // Uses the same matching as addProcResultSetObjects: prefix for "IN", suffix
            // otherwise.
            isRightParamType = paramType.equals("IN") ? paramDesc.getParamType().startsWith(paramType) : paramDesc.getParamType().endsWith(paramType);
           
            if (isRightParamType) {
                // INOUT ResultSet parameters are left out only of the request. The response Type
                // still declares them.
                if(!javaType.equals("java.sql.ResultSet") || !paramDesc.getParamType().equalsIgnoreCase("INOUT") || !messageKind.equals(PROCWSREQUEST)) {
                    String objName = paramDesc.getJavaName();
                    // A ResultSet-typed parameter gets the next result set's TypeList as its field
                    // type. If none remains, the mapped type name stays as it is.
                    if ( javaType.indexOf("ResultSet") > 0 ) {
                        ArrayList resultsets = procDesc.getResultSets();
                        if (resultsets != null && rsIndex < resultsets.size()) {
                            javaType = ((ProcedureResultSetDescriptor) resultsets.get(rsIndex)).getName() + "TypeList";
                            rsIndex++;
                        }
                    } 

                    String objInstance = "_" + objName;
                    model.add("private " + javaType + " " + objInstance + ";");

                    // Keyed on the kind passed in, not on the parameter's own type, so INOUT
                    // parameters in the request also get an isSet flag.
                    if(paramType.equals("IN")) {
                        model.add("private boolean " + objInstance + "_isSet = false;");
                    }



                    model.openBlock("public " + javaType + " get" + objName + "() {");
                    model.add("this.logger.debug(\"get" + objName + "\");");
                    model.add("return " + objInstance + ";");
                    model.closeBlock("}");


                    // Any exception inside the setter body is logged and not rethrown, despite the
                    // throws clause.
                    model.openBlock("public void set" + objName + "(" + javaType + " value) throws Exception {");
                    model.openBlock("try {");
                    model.add("this.logger.debug(\"set" + objName + "\");");
                    model.add(objInstance + " = value;");
                    // IN params are also recorded in the operations table

                    if(paramType.equals("IN")) {
                        // The list holds the value, boxed to the type getJDBCObjectTypeName gives
                        // when the type is primitive, and then a Class. For example, an int
                        // parameter Qty puts the boxed value and Object.class under "setQty".
                        model.add("java.util.List list" + objName + " = new java.util.ArrayList();");

                        // Need to use object types
                        if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
                            model.add("list" + objName + ".add(new " + JDBCDataTypeUtil.getJDBCObjectTypeName(javaType) + "(value));");
                            model.add("list" + objName + ".add(Object.class);");
                        } else {
                            model.add("list" + objName + ".add(value);");
                            model.add("list" + objName + ".add(" + paramDesc.getJavaType() + ".class);");
                        }


                        model.add("operations.put(" + "\"" + "set" + objName + "\"," + "list" + objName + ");");
                        // Emitted after the table update, so the flag becomes true only when the
                        // preceding statements complete without an exception.
                        model.add(objInstance + "_isSet = true;");
                    }
                    model.add(" } catch(Exception e) {");
                    model.add("this.logger.error(e.getMessage() + e.toString());");
                    model.closeBlock("}");

                    model.closeBlock("}");


                    if(paramType.equals("IN")) {
                        model.openBlock("public boolean " + objName + "_isSet() {");
                        model.add("return " + objInstance + "_isSet;");
                        model.closeBlock("}");
                    }


                }
            }

            }
        }

    }

    /**
     * Generates the request and response Java files for the stored procedure
     *
     * @param mWorkingDir The temporary directory in which the Java files are generated
     * @param packageName The package in which the Java files are generated
     * @param procDesc The descriptor of the stored procedure
     * @param otdName Name of object type definition
     * @throws Exception Throws {@link Exception}
     */
    public static void generate (
            final File mWorkingDir,
            final String packageName,
            final ProcedureDescriptor procDesc,
            final String otdName) throws Exception {

        // Must be assigned before the two calls below, because both open their output files under
        // this directory.
        SqlserverProcWSClassGenerator.mWorkingDir = mWorkingDir;
        // The request files are written first, then the response files; neither step reads what
        // the other writes.
        addExecProcWSRequestClass(procDesc, packageName, otdName);
        addExecProcWSResponseClass(procDesc, packageName);

    }


    /**
     * Returns true if the param type is a Timestamp
     * @param jtype java type string
     * @return true if the param type a Timestamp, false otherwise
     */
    private static boolean isTimestamp(
            final String jtype) {
        // A null type gives false. Surrounding whitespace is trimmed before the exact comparison,
        // so " java.sql.Timestamp " gives true.
        if( (jtype == null) || (jtype.trim().equals( "java.sql.Timestamp") == false) ) {
            return false;
        }
        return true;
    }

    /**
     * Returns true if the param type is a Time
     * @param jtype java type string
     * @return true if the param type a Time, false otherwise
     */
    private static boolean isTime(
            final String jtype) {
        // Same rule as isTimestamp: false on null, trimmed exact match against java.sql.Time.
        if( (jtype == null) || (jtype.trim().equals("java.sql.Time") == false) ) {
            return false;
        }
        return true;
    }


    /**
     * Adds member variables and set/get functions for each column of the result set
     */
    private static void addProcWSResultSet(ProcedureDescriptor procDesc, JavaClassSourceBuilder model, int rsIndex) {

        // Looks up the result set by position. Each column gets a protected field and an isSet
        // flag, which the writeObject and readObject emitted later in the same class read and
        // write.
        ProcedureResultSetDescriptor procResultSetDesc = (ProcedureResultSetDescriptor) procDesc.getResultSets().get(rsIndex);
        if (procResultSetDesc != null) {
            ArrayList resultSetColumns = procResultSetDesc.getColumns();

            // Create the member variables from the result set columns
            for (int i = 0; i < resultSetColumns.size(); i++) {
                ProcResultSetParametersDescriptor cDesc = (ProcResultSetParametersDescriptor) resultSetColumns.get(i);
                String javaType = BPELDataTypeUtil.getBPELJavaTypeName( cDesc.getJavaType() );
                String objName = cDesc.getJavaName();
                String objInstance = "_" + objName;
                // The column field and its flag both take the mapped type name, matching the cast
                // used when the row is deserialized.
                model.add("protected " + javaType + " " + objInstance + ";");
                model.add("protected boolean " + objInstance + "_isSet = false;");

                // Create an accessor method

                model.openBlock("public " + javaType + " get" + objName + "() {");
                model.add("return " + objInstance + ";");
                model.closeBlock("}");


                // Create a setter method
                model.openBlock("public void set" + objName + "(" + javaType + " value) {");
                model.add(objInstance + " = value;");
                // Only the setter marks a column as set. writeObject saves this flag, so a column
                // never assigned is restored with isSet false.
                model.add(objInstance + "_isSet = true;");
                model.closeBlock("}");

                // The accessor is named after the column, e.g. Total_isSet() for column Total.
                model.openBlock("public boolean " + objName + "_isSet() {");
                model.add("return " + objInstance + "_isSet;");
                model.closeBlock("}");
            }
        }
    }




}
