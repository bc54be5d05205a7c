/*
 * Writes Java source files for the message classes that wrap one prepared statement, and picks
 * which set to write from the first word of its SQL text. generate stores the output directory in
 * a static field and then calls the add methods. Each add method opens a UTF-8 file named after
 * the class, feeds lines to a JavaClassSourceBuilder and closes it; most write a wrapper class
 * plus a companion Type or TypeList class. The helpers addPSWSParams and addPSWSResultSet emit a
 * field, flag, getter and setter for each statement parameter or result column. Every generated
 * persist and restore pair reads values back in exactly the order they were written.
 */
package com.cyvonor.sqlserver.codegen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * This class is used for generating the prepared stmt op types and related Java
 * classes.
 * 
 */
public class SqlserverPrepStmtWSClassGenerator {

	/**
	 * Suffix joined to the statement's Java name to name the single class that
	 * addPrepStmtWSReceiveOneClasses writes; for a statement named GetEmp the file is
	 * GetEmpReceiveOnePSResponse.java. Unlike the other tags it is public.
	 */
	public static final String PS_RECEIVEONE_RESPONSE_TAG = "ReceiveOnePSResponse";
	/**
	 * Suffixes for request and response class names, each appended to psDesc.getJavaName().
	 * Companion classes add Type or TypeList after the suffix, so GetEmp with the select-all
	 * response tag gives GetEmpPSSelectAllPSResponse, GetEmpPSSelectAllPSResponseTypeList and
	 * GetEmpPSSelectAllPSResponseType, each in its own .java file.
	 */
	private static final String PS_SELECTALL_RESPONSE_TAG = "PSSelectAllPSResponse";
	private static final String PS_SELECTONE_RESPONSE_TAG = "PSSelectOnePSResponse";
	private static final String PS_SELECTMULTIPLE_RESPONSE_TAG = "PSSelectMultiplePSResponse";
	private static final String PS_SELECTALL_REQUEST_TAG = "PSSelectAllPSRequest";
	private static final String PS_SELECTONE_REQUEST_TAG = "PSSelectOnePSRequest";
	private static final String PS_SELECTMULTIPLE_REQUEST_TAG = "PSSelectMultiplePSRequest";
	private static final String PS_INSERT_REQUEST_TAG = "PSInsertPSRequest";
	private static final String PS_INSERT_RESPONSE_TAG = "PSInsertPSResponse";
	private static final String PS_UPDATE_REQUEST_TAG = "PSUpdatePSRequest";
	private static final String PS_UPDATE_RESPONSE_TAG = "PSUpdatePSResponse";
	private static final String PS_DELETE_REQUEST_TAG = "PSDeletePSRequest";
	private static final String PS_DELETE_RESPONSE_TAG = "PSDeletePSResponse";
    /**
     * Operation names copied as string literals into the generated operationType field, which the
     * generated getOperationType returns. There is one per request kind, so a select-one request
     * reports PS_SELECT_ONE and an update request reports PS_UPDATE.
     */
    private static String PS_SELECTONE_OPERATION_TYPE = "PS_SELECT_ONE";
    private static String PS_SELECTMULTIPLE_OPERATION_TYPE  = "PS_SELECT_MULTIPLE";
	private static String PS_SELECTALL_OPERATION_TYPE = "PS_SELECT_ALL";
	private static String PS_INSERT_OPERATION_TYPE = "PS_INSERT";
	private static String PS_UPDATE_OPERATION_TYPE = "PS_UPDATE";
	private static String PS_DELETE_OPERATION_TYPE = "PS_DELETE";

	/**
	 * Output directory for every generated file. Only generate assigns it, and each add method
	 * builds its File from it. It must therefore be set before any of them runs, and two generate
	 * calls for different directories must not run at the same time.
	 */
	private static File mWorkingDir;

	/**
	 * Writes the select-one request classes and then the response classes. An IOException from
	 * either is wrapped in a plain Exception; other exceptions pass through unchanged because the
	 * method declares Exception.
	 */
	private static void addPrepStmtWSSelectOneReqRespClasses(String packageName,
			PreparedStmtDescriptor psDesc, String otdName) throws Exception {
		try {
			addPSWSSelectOneRequestClass(psDesc, packageName, otdName);
			addPSWSSelectOneResponseClass(psDesc, packageName);
		} catch (IOException ioe) {
			throw new Exception(ioe);
		}
	}

    /**
     * Method to generate the source for the Update Request java class.
     * 
     * @param psDesc -
     *            Prepared statement Descriptor object
     * @param packageName -
     *            Package Name to be used
     */
	private static void addPSWSUpdateRequestClass(PreparedStmtDescriptor psDesc,
			String packageName, String otdName) throws Exception {
		// The statement's Java name prefixes every class name made here; with GetEmp this first
		// file is GetEmpPSUpdatePSRequest.java in mWorkingDir, written as UTF-8.
		String prepStmtName = psDesc.getJavaName();
		String className = prepStmtName + PS_UPDATE_REQUEST_TAG;
		// FileOutputStream creates the file or truncates an existing one, so regenerating
		// overwrites earlier output in the same directory.
		OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(
				new File(mWorkingDir, className + ".java")),
                "UTF-8");
		JavaClassSourceBuilder model = new JavaClassSourceBuilder(osw);

		// Each add call emits one line of the generated class. The imports cover the persistence
		// interface, the java.io stream types that persist and restore use, Hashtable for
		// operations, and the logging classes the logger field needs.
		model.add("package " + packageName + ";");
		model.add("import com.cyvonor.connector.appconn.db.*;");
		model.add("import java.util.Hashtable;");
		model.add("import com.cyvonor.connector.persistence.bpel.PersistableMessage;");
		model.add("import java.io.DataInputStream;");
		model.add("import java.io.DataOutputStream;");
		model.add("import java.io.ObjectInputStream;");
		model.add("import java.io.ObjectOutputStream;");
		model.add("import com.cyvonor.connector.logging.Logger;");
		model.add("import com.cyvonor.connector.logging.LogFactory;");
		model.openBlock("public class " + className
				+ " implements PersistableMessage {");

		// The generated logger's name is a fixed prefix plus the runtime class name, so each
		// generated class logs under its own name.
		model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.DB.Sqlserver.\" + getClass()"
				+ ".getName());");
		// Generated state: the companion request Type, the OTD name and instance, the operations
		// table, the package name, and two literals fixed at generation time for the operation
		// kind and the statement name.
		model.add("private " + prepStmtName + PS_UPDATE_REQUEST_TAG + "Type"
				+ " request;");
		model.add("private String otd_name;");
		model.add("private String namespace = \"\";");
		model.add("private " + otdName + " otdInstance;");
		// operations maps "set" plus a parameter's Java name to a two-element list holding the
		// value and a class. The generated setters fill it and the generated restore rebuilds it.
		model.add("private Hashtable operations;");
		model.add("private String packageName;");
		model.add("private String operationType = \"" + PS_UPDATE_OPERATION_TYPE + "\";");
		model.add("private String psName = \"" + prepStmtName + "\";");

		model.openBlock("public " + className + "() {");
		// The default constructor derives the OTD name from the two generator arguments: package
		// com.acme.db and OTD EmpOtd give "com.acme.db.EmpOtd". The same name is handed to the
		// request Type.
		model.add("this.otd_name = \"" + packageName + "." + otdName + "\";");
		model.add("operations = new Hashtable();");
		model.add("request = new " + prepStmtName + PS_UPDATE_REQUEST_TAG
                + "Type(this.otd_name);");
		model.add("this.packageName = \"" + packageName + "\";");
		model.closeBlock("}");

        // This constructor sets the wrapper's own otd_name and hands it to the request Type.
        model.openBlock("public " + className + "(String otd_name) {");
        model.add("this.otd_name = otd_name;");
        model.add("request = new " + prepStmtName + PS_UPDATE_REQUEST_TAG
                + "Type(otd_name);");
        // packageName is still the literal fixed at generation here; only otd_name comes from the
        // caller.
        model.add("this.packageName = \"" + packageName + "\";");
        model.add("operations = new Hashtable();");
        model.closeBlock("}");
		model.openBlock("public String getOtdName(){");
		model.add("return this.otd_name;");
		model.closeBlock("}");

		model.openBlock("public String getNamespace(){");
		model.add("return this.namespace;");
		model.closeBlock("}");

		model.openBlock("public void setNamespace(String name) {");
		model.add("this.namespace = name;");
		model.closeBlock("}");

		model.openBlock("public String getPackageName() {");
		model.add("return this.packageName;");
		model.closeBlock("}");

		model.openBlock("public void setInput(" + prepStmtName
				+ PS_UPDATE_REQUEST_TAG + "Type req){");
		model.add("this.request = req;");
		model.closeBlock("}");

		// getInput returns the wrapper itself, typed as the generated class, not the request Type
		// that setInput stores; the parameter getters and setters live on the wrapper.
		model.openBlock("public " + prepStmtName + PS_UPDATE_REQUEST_TAG
				+ " getInput() {");
		model.add("return this;");
		model.closeBlock("}");

		model.openBlock("public String getOperationType() {");
		model.add("return operationType;");
		model.closeBlock("}");

		model.openBlock("public String getPrepStmtName() {");
		model.add("return this.psName;");
		model.closeBlock("}");

		// Accessor pair named after the Type class, such as getGetEmpPSUpdatePSRequestType; both
		// use the same field as setInput.
		model.openBlock("public " + prepStmtName + PS_UPDATE_REQUEST_TAG
				+ "Type " + "get" + prepStmtName + PS_UPDATE_REQUEST_TAG
				+ "Type (){");
		model.add("return request;");
		model.closeBlock("}");

		model.openBlock("public void set" + prepStmtName
				+ PS_UPDATE_REQUEST_TAG + "Type (" + prepStmtName
				+ PS_UPDATE_REQUEST_TAG + "Type request" + "){");
		model.add("this.request = request;");
		model.closeBlock("}");

		// The OTD instance is held only in memory. persist never writes it and restore never
		// assigns it, so after restore it keeps whatever value the object already had.
		model.openBlock("public void setOtd( "+otdName+" otdInstance) {");
		model.add("this.otdInstance = otdInstance;");
		model.closeBlock("}");

		model.openBlock("public "+otdName+" getOtd() {");
		model.add("return this.otdInstance;");
		model.closeBlock("}");

		// getOperations hands out the live table, so later setter calls on the wrapper show up in
		// what the caller holds.
		model.openBlock("public Hashtable getOperations() {");
		model.add("return this.operations;");
		model.closeBlock("}");

		// Parameter fields, flags, getters and setters are emitted here, after operations and
		// logger are declared, because the generated setters use both.
		addPSWSParams(psDesc, model);
		// persist writes the three header strings, then one record per parameter in descriptor
		// order; restore below must read in exactly this order. For parameters EmpId (int) and
		// Name (String) the stream holds otd_name, namespace, packageName, EmpId's flag and int,
		// Name's flag, a presence boolean, and then the String only when it is non-null.
		model.openBlock("public void persist(DataOutputStream dos) throws Exception { ");
		model.add("this.logger.debug(\"Trying to persist : \" + getClass()"
				+ ".getName());");
		// Constructing an ObjectOutputStream writes a stream header at once, which the
		// ObjectInputStream built in restore reads first. Closing it at the end also closes the
		// caller's DataOutputStream.
		model.add("ObjectOutputStream out = new ObjectOutputStream(dos);");
		// writeUTF cannot take null; namespace is "" until setNamespace is called.
		model.add("out.writeUTF(otd_name);");
		model.add("out.writeUTF(namespace);");
		model.add("out.writeUTF(packageName);");
		// Parameters are indexed from 0 to getNumParameters()-1, so the list must hold at least
		// that many ParameterDescriptor entries or get throws.
		ArrayList params = psDesc.getParameters();
		for (int i = 0; i < psDesc.getNumParameters(); i++) {
			ParameterDescriptor paramDesc = (ParameterDescriptor) params.get(i);
			String objName = paramDesc.getJavaName();
			String javaType = paramDesc.getJavaType();
			String objInstance = "_"+objName;
			// The flag is written for every parameter, set or not, so restore can tell an assigned
			// value from the field's default.
			model.add("out.writeBoolean(" + objInstance + "_isSet);");
			// Primitive parameters use the matching DataOutput write call, with the type name
			// compared ignoring case; only these seven names emit a write line.
			if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
				if(javaType.equalsIgnoreCase("boolean")) model.add("out.writeBoolean("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("byte")) model.add("out.writeByte("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("double")) model.add("out.writeDouble("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("float")) model.add("out.writeFloat("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("int")) model.add("out.writeInt("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("long")) model.add("out.writeLong("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("short")) model.add("out.writeShort("
						+ objInstance + ");");
			} else {
			    // Object values are preceded by a presence boolean, so a null field writes false
			    // and no object. restore reads this boolean before deciding whether to call
			    // readObject.
			    model.openBlock("if("+ objInstance + " != null) {");
                model.add("out.writeBoolean(true);");
			    model.add("out.writeObject(" + objInstance + ");");
                model.add("} else {");
                model.add("out.writeBoolean(false);");
                model.closeBlock("}");
			}
		}
		model.add("out.close();");
		model.add("logger.debug(\"Successfully persisted : \" + getClass()"
				+ ".getName());");
		model.closeBlock("}");

		// restore reads the header strings and then each parameter's flag and value, in the order
		// persist wrote them.
		model.openBlock("public void restore(DataInputStream dis) throws Exception { ");
		model.add("logger.debug(\"Trying to restore ...Inside restore method of: \" + getClass()"
				+ ".getName());");
		model.add("ObjectInputStream in = new ObjectInputStream(dis);");
		model.add("this.otd_name = in.readUTF();");
		model.add("this.namespace = in.readUTF();");
		model.add("this.packageName = in.readUTF();");
		// A fresh table replaces any earlier operations, so after restore the table has entries
		// only for parameters whose stored flag was true.
		model.add("this.operations = new Hashtable();");
		for (int i = 0; i < psDesc.getNumParameters(); i++) {
			ParameterDescriptor paramDesc = (ParameterDescriptor) params.get(i);
			String objName = paramDesc.getJavaName();			
			String objInstance = "_"+objName;
			model.add("this." + objInstance + "_isSet = in.readBoolean();");
			// restore chooses its read calls from the BPEL-mapped type name, which is the same
			// name addPSWSParams gives the field.
			String javaType = BPELDataTypeUtil.getBPELJavaTypeName(paramDesc.getJavaType());	
			if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
				if(javaType.equalsIgnoreCase("boolean")) model.add("this." + objInstance + 
				    " = in.readBoolean();");
				else if(javaType.equalsIgnoreCase("byte")) model.add("this." + objInstance + 
				    " = in.readByte();");
				else if(javaType.equalsIgnoreCase("double")) model.add("this." + objInstance + 
				    " = in.readDouble();");
				else if(javaType.equalsIgnoreCase("float")) model.add("this." + objInstance + 
				    " = in.readFloat();");
				else if(javaType.equalsIgnoreCase("int")) model.add("this." + objInstance + 
				    " = in.readInt();");
				else if(javaType.equalsIgnoreCase("long")) model.add("this." + objInstance + 
				    " = in.readLong();");
				else if(javaType.equalsIgnoreCase("short")) model.add("this." + objInstance + 
				    " = in.readShort();");		
			} else {
			    // The local takes the parameter index as suffix, hasObject0, hasObject1 and so on,
			    // because every parameter's check sits in one restore body and Java forbids two
			    // locals with the same name there.
			    model.add("boolean hasObject"+i+"= in.readBoolean();");
			    model.openBlock("if(hasObject"+i+") {");			
	            // The cast uses the mapped type so that the result fits the field declared by
	            // addPSWSParams.
	            model.add("this." + objInstance + " = (" + javaType +") in.readObject();");
			    model.add(" } else { ");
			    model.add("this." + objInstance + " = null;");
			    model.closeBlock("}");
			}
            // Rebuilds the operations entry the setter would have made. The key is "set" plus the
            // Java name, so parameter EmpId gives setEmpId. Primitives are boxed with the wrapper
            // that JDBCDataTypeUtil.getJDBCObjectTypeName names and paired with Object.class;
            // objects are paired with the class of the descriptor's Java type.
            model.openBlock("if(this." + objInstance + "_isSet) {");               
            // The list variable carries the parameter name, as in alEmpId, so each parameter's
            // local stays distinct within the one method.
            model.add("java.util.List al" + objName + "= new java.util.ArrayList();");
            if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
                model.add("al" + objName + ".add(new "+ 
                    JDBCDataTypeUtil.getJDBCObjectTypeName(javaType) + "(" 
                    + objInstance + "));");
                model.add("al" + objName + ".add(Object.class);");
            } else {
                model.add("al" + objName + ".add(" + objInstance + ");");
                model.add("al" + objName + ".add(" + paramDesc.getJavaType() +
                    ".class);");
            }
            // put replaces any entry under the same key, so each parameter has at most one entry.
            model.add("operations.put(\"set" + objName + "\", al" + objName + ");");
		    model.closeBlock("}");
		}
		// Closing the object input stream also closes the caller's DataInputStream.
		model.add("in.close();");
		model.add("logger.debug(\"Successfully restored..: \" + getClass()"
				+ ".getName());");
		model.closeBlock("}");
		// Ends the class body. The builder's persist and close then finish this file before the
		// osw and model variables are reused for the Type companion.
		model.closeBlock("}");
		model.persist();
		model.close();

		// Second file: the request Type, a holder whose only state is a public otd_name. Its
		// no-argument constructor leaves that field null.
		className = prepStmtName + PS_UPDATE_REQUEST_TAG + "Type";
		osw = new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir,
				className + ".java")), "UTF-8");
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
     * Method to generate the source for the Update Response java class.
     * 
     * @param psDesc -
     *            Prepared statement Descriptor object
     * @param packageName -
     *            Package Name to be used
     */
	private static void addPSWSUpdateResponseClass(PreparedStmtDescriptor psDesc, String packageName)
			throws Exception {
		// The update response wrapper gets its file first and its Type holder second. The
		// wrapper's persist and restore only open object streams and delegate to the Type, which
		// stores a single int row count.
		String prepStmtName = psDesc.getJavaName();
		String className = prepStmtName + PS_UPDATE_RESPONSE_TAG;
		OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(
				new File(mWorkingDir, className + ".java")),
                "UTF-8");
		JavaClassSourceBuilder model = new JavaClassSourceBuilder(osw);

		model.add("package " + packageName + ";");

		model.add("import java.io.DataInputStream;");
		model.add("import java.io.DataOutputStream;");
		model.add("import java.io.ObjectInputStream;");
		model.add("import java.io.ObjectOutputStream;");
		model.add("import java.io.IOException;");
		model.add("import com.cyvonor.connector.logging.Logger;");
		model.add("import com.cyvonor.connector.logging.LogFactory;");
		model.add("import com.cyvonor.connector.persistence.bpel.PersistableMessage;");
		model.openBlock("public class " + className
				+ " implements PersistableMessage {");

		model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.DB.Sqlserver.\" + getClass()"
				+ ".getName());");
		// The response field holds the Type holder; the no-argument constructor below creates one.
		model.add("private " + prepStmtName + PS_UPDATE_RESPONSE_TAG + "Type"
				+ " response;");

		model.openBlock("public " + className + "() {");

		model.add(" response = new " + prepStmtName + PS_UPDATE_RESPONSE_TAG
				+ "Type();");

		model.closeBlock("}");

		// This constructor's body is empty, so response stays null until setOutput is called; only
		// the no-argument constructor creates a Type.
		model.openBlock("public " + className + "( " + prepStmtName
				+ PS_UPDATE_REQUEST_TAG + " request) {");
		model.closeBlock("}");

		model.openBlock("public void setOutput(" + prepStmtName
				+ PS_UPDATE_RESPONSE_TAG + "Type res){");
		model.add("this.response = res;");
		model.closeBlock("}");

		model.openBlock("public " + prepStmtName + PS_UPDATE_RESPONSE_TAG
				+ "Type " + "getOutput() {");
		model.add("return this.response;");
		model.closeBlock("}");

		model.openBlock("public void persist(DataOutputStream dos) throws Exception { ");
		model.add("logger.debug(\"Trying to persist ..: \" + getClass()"
				+ ".getName());");
		model.add("ObjectOutputStream out = new ObjectOutputStream(dos);");
		// The wrapper adds nothing of its own to the stream. All data comes from the Type's
		// persist, here one int after the object stream header.
		model.add("response.persist(out);");
		model.add("out.close();");
		model.add("logger.debug(\"Successfully persisted..: \" + getClass()"
				+ ".getName());");
		model.closeBlock("}");

		model.openBlock("public void restore(DataInputStream dis) throws Exception { ");
		model.add("logger.debug(\"Trying to restore..: \" + getClass()"
				+ ".getName());");
		model.add("ObjectInputStream in = new ObjectInputStream(dis);");
		model.add("response.restore(in);");
		model.add("in.close();");
		model.add("logger.debug(\"Successfully restored..: \" + getClass()"
				+ ".getName());");
		model.closeBlock("}");

		model.closeBlock("}");

		model.persist();
		model.close();

		// Companion Type for the update response. It imports the object stream types used in the
		// persist and restore signatures.
		className = prepStmtName + PS_UPDATE_RESPONSE_TAG + "Type";
		osw = new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir,
				className + ".java")), "UTF-8");
		model = new JavaClassSourceBuilder(osw);

		model.add("package " + packageName + ";");

		model.add("import java.io.ObjectInputStream;");
		model.add("import java.io.ObjectOutputStream;");
		model.add("import java.io.IOException;");

		model.openBlock("public class " + className + " {");

		// rowCount starts at 0 and is stored as an int, four bytes in the stream.
		model.add("private int rowCount;");

		model.openBlock("public " + className + "() {");
		model.add("this.rowCount = 0;");
		model.closeBlock("}");

		// Accessor names keep the field's lowercase spelling, setrowCount and getrowCount.
		model.openBlock("public void setrowCount(int rowCount) {");
		model.add("this.rowCount = rowCount;");
		model.closeBlock("}");

		model.openBlock("public int getrowCount() {");
		model.add("return this.rowCount;");
		model.closeBlock("}");

		// The Type's persist and restore write to or read from the stream they are given and leave
		// closing to the wrapper, which opened it.
		model.openBlock("public void persist(java.io.ObjectOutputStream out) throws IOException {");
		model.add("out.writeInt(this.rowCount);");
		model.closeBlock("}");

		model.openBlock("public void restore(java.io.ObjectInputStream in)"
				+ "throws IOException {");
		model.add("this.rowCount = in.readInt();");
		model.closeBlock("}");
		model.closeBlock("}");
		model.persist();
		model.close();
	}


    /**
     * Method to generate the source for the Delete Request java class.
     * 
     * @param psDesc -
     *            Prepared statement Descriptor object
     * @param packageName -
     *            Package Name to be used
     */
	private static void addPSWSDeleteRequestClass(PreparedStmtDescriptor psDesc,
			String packageName, String otdName) throws Exception {
		// Writes the delete request wrapper and its Type holder. Fields, accessors and stream
		// layout are the same as for the update request; only the class names and the
		// operationType literal PS_DELETE differ.
		String prepStmtName = psDesc.getJavaName();
		String className = prepStmtName + PS_DELETE_REQUEST_TAG;
		OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(
				new File(mWorkingDir, className + ".java")),
            "UTF-8");
		JavaClassSourceBuilder model = new JavaClassSourceBuilder(osw);

		model.add("package " + packageName + ";");
		model.add("import com.cyvonor.connector.appconn.db.*;");
		model.add("import java.util.Hashtable;");
		model.add("import com.cyvonor.connector.persistence.bpel.PersistableMessage;");
		model.add("import java.io.DataInputStream;");
		model.add("import java.io.DataOutputStream;");
		model.add("import java.io.ObjectInputStream;");
		model.add("import java.io.ObjectOutputStream;");
		model.add("import com.cyvonor.connector.logging.Logger;");
		model.add("import com.cyvonor.connector.logging.LogFactory;");
        model.openBlock("public class " + className + " implements PersistableMessage {");
        
        model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.DB.Sqlserver.\" + getClass()"
            + ".getName());");
        model.add("private " + prepStmtName + PS_DELETE_REQUEST_TAG + "Type"
                + " request;");
		model.add("private String otd_name;");
		model.add("private String namespace = \"\";");
		model.add("private " + otdName + " otdInstance;");
		model.add("private Hashtable operations;");
		model.add("private String packageName;");
		// PS_DELETE goes into the generated source as text, so a change to the constant reaches
		// existing classes only after regeneration.
		model.add("private String operationType = \"" + PS_DELETE_OPERATION_TYPE + "\";");
		model.add("private String psName = \"" + prepStmtName + "\";");

		model.openBlock("public " + className + "() {");
		model.add("this.otd_name = \"" + packageName + "." + otdName + "\";");
		model.add("operations = new Hashtable();");
		model.add("request = new " + prepStmtName + PS_DELETE_REQUEST_TAG
                + "Type(this.otd_name);");
		model.add("this.packageName = \"" + packageName + "\";");
		model.closeBlock("}");

        model.openBlock("public " + className + "(String otd_name) {");
        model.add("this.otd_name = otd_name;");
        model.add("request = new " + prepStmtName + PS_DELETE_REQUEST_TAG
                + "Type(otd_name);");
        model.add("this.packageName = \"" + packageName + "\";");
        model.add("operations = new Hashtable();");
        model.closeBlock("}");
        
		model.openBlock("public String getOtdName(){");
		model.add("return this.otd_name;");
		model.closeBlock("}");

		model.openBlock("public String getNamespace(){");
		model.add("return this.namespace;");
		model.closeBlock("}");

		model.openBlock("public void setNamespace(String name) {");
		model.add("this.namespace = name;");
		model.closeBlock("}");

		model.openBlock("public String getPackageName() {");
		model.add("return this.packageName;");
		model.closeBlock("}");

		model.openBlock("public void setInput(" + prepStmtName
				+ PS_DELETE_REQUEST_TAG + "Type req){");
		model.add("this.request = req;");
		model.closeBlock("}");

		// As in the other requests, getInput returns the wrapper itself so callers reach the
		// parameter accessors through it.
		model.openBlock("public " + prepStmtName + PS_DELETE_REQUEST_TAG
				+ " getInput() {");
		model.add("return this;");
		model.closeBlock("}");

		model.openBlock("public String getOperationType() {");
	    model.add("return operationType;");
	    model.closeBlock("}");

	    model.openBlock("public String getPrepStmtName() {");
	    model.add("return this.psName;");
	    model.closeBlock("}");

		model.openBlock("public " + prepStmtName + PS_DELETE_REQUEST_TAG
				+ "Type " + "get" + prepStmtName + PS_DELETE_REQUEST_TAG
				+ "Type (){");
		model.add("return request;");
		model.closeBlock("}");

		model.openBlock("public void set" + prepStmtName
				+ PS_DELETE_REQUEST_TAG + "Type (" + prepStmtName
				+ PS_DELETE_REQUEST_TAG + "Type request" + "){");
		model.add("this.request = request;");
		model.closeBlock("}");
	
        model.openBlock("public void setOtd( "+otdName+" otdInstance) {");
        model.add("this.otdInstance = otdInstance;");
        model.closeBlock("}");
        
        model.openBlock("public "+otdName+" getOtd() {");
        model.add("return this.otdInstance;");
        model.closeBlock("}");
        
		model.openBlock("public Hashtable getOperations() {");
		model.add("return this.operations;");
		model.closeBlock("}");

		//persist methods
		addPSWSParams(psDesc, model);
		// Unlike the update request, this persist logs nothing. The bytes written follow the same
		// layout: three UTF strings, then a flag-plus-value record per parameter.
		model.openBlock("public void persist(DataOutputStream dos) throws Exception { ");
		model.add("ObjectOutputStream out = new ObjectOutputStream(dos);");
		model.add("out.writeUTF(otd_name);");
		model.add("out.writeUTF(namespace);");
		model.add("out.writeUTF(packageName);");
		ArrayList params = psDesc.getParameters();
		for (int i = 0; i < psDesc.getNumParameters(); i++) {
			ParameterDescriptor paramDesc = (ParameterDescriptor) params.get(i);
			String objName = paramDesc.getJavaName();
			String javaType = paramDesc.getJavaType();
			String objInstance = "_"+objName;
            // Every parameter contributes its flag first, whatever its type, so the record count
            // equals getNumParameters().
            model.add("out.writeBoolean(" + objInstance + "_isSet);");
			if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
				if(javaType.equalsIgnoreCase("boolean")) model.add("out.writeBoolean("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("byte")) model.add("out.writeByte("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("double")) model.add("out.writeDouble("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("float")) model.add("out.writeFloat("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("int")) model.add("out.writeInt("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("long")) model.add("out.writeLong("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("short")) model.add("out.writeShort("
						+ objInstance + ");");
			} else {
                // Null objects write only a false presence boolean; restore reads that boolean and
                // sets the field to null without calling readObject.
                model.openBlock("if("+ objInstance + " != null) {");
                model.add("out.writeBoolean(true);");
				model.add("out.writeObject(" + objInstance + ");");
                model.add("} else {");
                model.add("out.writeBoolean(false);");
                model.closeBlock("}");
			}
		}
		// Closing the object stream closes the caller's DataOutputStream too, so nothing more can
		// be written to it afterwards.
		model.add("out.close();");
		model.closeBlock("}");
        
        model.openBlock("public void restore(DataInputStream dis) throws Exception { ");
        model.add("logger.debug(\"Trying to restore..: \" + getClass()"
                + ".getName());");
        model.add("ObjectInputStream in = new ObjectInputStream(dis);");
		model.add("this.otd_name = in.readUTF();");
		model.add("this.namespace = in.readUTF();");
		model.add("this.packageName = in.readUTF();");
        // operations is rebuilt rather than read from the stream; only the per-parameter flags and
        // values are stored.
        model.add("this.operations = new Hashtable();");

		for (int i = 0; i < psDesc.getNumParameters(); i++) {
			ParameterDescriptor paramDesc = (ParameterDescriptor) params.get(i);
			String objName = paramDesc.getJavaName();
			String objInstance = "_"+objName;
            model.add("this." + objInstance + "_isSet = in.readBoolean();");
            String javaType = BPELDataTypeUtil.getBPELJavaTypeName(paramDesc
					.getJavaType());
            if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
				if(javaType.equalsIgnoreCase("boolean")) model.add("this." + objInstance + 
				    " = in.readBoolean();");
				else if(javaType.equalsIgnoreCase("byte")) model.add("this." + objInstance + 
				    " = in.readByte();");
				else if(javaType.equalsIgnoreCase("double")) model.add("this." + objInstance + 
				    " = in.readDouble();");
				else if(javaType.equalsIgnoreCase("float")) model.add("this." + objInstance + 
				    " = in.readFloat();");
				else if(javaType.equalsIgnoreCase("int")) model.add("this." + objInstance + 
				    " = in.readInt();");
				else if(javaType.equalsIgnoreCase("long")) model.add("this." + objInstance + 
				    " = in.readLong();");
				else if(javaType.equalsIgnoreCase("short")) model.add("this." + objInstance + 
				    " = in.readShort();");	        
            } else {
                // hasObject takes the loop index as suffix so that each parameter's local is
                // distinct within the single restore method.
                model.add("boolean hasObject"+i+"= in.readBoolean();");
                model.openBlock("if(hasObject"+i+") {");
                model.add("this." + objInstance + " = (" + javaType +") in.readObject();");
                model.add(" }else { ");
                model.add("this." + objInstance + " = null;");
                model.closeBlock("}");
			}
            // Only parameters whose flag was true get an operations entry; an unset parameter
            // keeps its restored value field but stays out of the table.
            model.openBlock("if(this." + objInstance + "_isSet) {");               
            model.add("java.util.List al" + objName + "= new java.util.ArrayList();");
            if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
                model.add("al" + objName + ".add(new "+ 
                    JDBCDataTypeUtil.getJDBCObjectTypeName(javaType) + "(" 
                    + objInstance + "));");
                model.add("al" + objName + ".add(Object.class);");
            } else {
                model.add("al" + objName + ".add(" + objInstance + ");");
                model.add("al" + objName + ".add(" + paramDesc.getJavaType() +
                    ".class);");
            }
            model.add("operations.put(\"set" + objName + "\", al" + objName + ");");
            model.closeBlock("}");
		}
        model.add("in.close();");
        model.add("logger.debug(\"Successfully restored..: \" + getClass()"
            + ".getName());");
        model.closeBlock("}");
		
        model.closeBlock("}");
        model.persist();
        model.close();

		// The delete request Type is the same otd_name holder as the other request Types.
		className = prepStmtName + PS_DELETE_REQUEST_TAG + "Type";
		osw = new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir,
				className + ".java")), "UTF-8");
		model = new JavaClassSourceBuilder(osw);
		model.add("package " + packageName + ";");

		model.openBlock("public class " + className + " {");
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
	 * Writes the delete response wrapper and its Type holder. The Type carries an int row count,
	 * and the wrapper delegates persist and restore to it.
	 */
	private static void addPSWSDeleteResponseClass(PreparedStmtDescriptor psDesc,
			String packageName) throws Exception {
		String prepStmtName = psDesc.getJavaName();
		String className = prepStmtName + PS_DELETE_RESPONSE_TAG;
		OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(
				new File(mWorkingDir, className + ".java")),
            "UTF-8");
		JavaClassSourceBuilder model = new JavaClassSourceBuilder(osw);

		model.add("package " + packageName + ";");
		model.add("import com.cyvonor.connector.persistence.bpel.PersistableMessage;");
		model.add("import java.io.DataInputStream;");
		model.add("import java.io.DataOutputStream;");
		model.add("import java.io.ObjectInputStream;");
		model.add("import java.io.ObjectOutputStream;");
		model.add("import java.io.IOException;");
		model.add("import com.cyvonor.connector.logging.Logger;");
		model.add("import com.cyvonor.connector.logging.LogFactory;");
		model.openBlock("public class " + className
				+ " implements PersistableMessage {");

		model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.DB.Sqlserver.\" + getClass()"
				+ ".getName());");
		model.add("private " + prepStmtName + PS_DELETE_RESPONSE_TAG + "Type"
				+ " response;");

		model.openBlock("public " + className + "() {");

		model.add(" response = new " + prepStmtName + PS_DELETE_RESPONSE_TAG
				+ "Type();");

		model.closeBlock("}");

        // This constructor's body holds only an emitted comment line, so response stays null until
        // setOutput.
        model.openBlock("public " + className + "( " + prepStmtName
            + PS_DELETE_REQUEST_TAG + " request) {");
        model.add("//do something here later.");		
        model.closeBlock("}");

		model.openBlock("public void setOutput(" + prepStmtName
				+ PS_DELETE_RESPONSE_TAG + "Type res){");
		model.add("this.response = res;");
		model.closeBlock("}");

		model.openBlock("public " + prepStmtName + PS_DELETE_RESPONSE_TAG
				+ "Type " + "getOutput() {");
		model.add("return this.response;");
		model.closeBlock("}");

		model.openBlock("public void persist(DataOutputStream dos) throws Exception { ");
		// Here the object stream is opened before the first log line; the stream carries only the
		// Type's row count after the header.
		model.add("ObjectOutputStream out = new ObjectOutputStream(dos);");
		model.add("logger.debug(\"Persisting..: \" + getClass()"
                + ".getName());");
		model.add("response.persist(out);");
		model.add("out.close();");
		model.add("logger.debug(\"Successfully persisted..: \" + getClass()"
                + ".getName());");
		model.closeBlock("}"); 
		
		model.openBlock("public void restore(DataInputStream dis) throws Exception { ");
        model.add("logger.debug(\"Trying to restore..: \" + getClass()"
            + ".getName());");
        model.add("ObjectInputStream in = new ObjectInputStream(dis);");
        model.add("response.restore(in);");
        model.add("in.close();");
        model.add("logger.debug(\"Successfully restored..: \" + getClass()"
            + ".getName());");
        model.closeBlock("}");
        
        model.closeBlock("}");

		model.persist();
		model.close();

		className = prepStmtName + PS_DELETE_RESPONSE_TAG + "Type";
		osw = new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir,
				className + ".java")), "UTF-8");
		model = new JavaClassSourceBuilder(osw);

		model.add("package " + packageName + ";");

		model.add("import java.io.IOException;");

		model.openBlock("public class " + className + " {");

		model.add("private int rowCount;");

		model.openBlock("public " + className + "() {");
		model.add("this.rowCount = 0;");
		model.closeBlock("}");

		model.openBlock("public void setrowCount(int rowCount) {");
		model.add("this.rowCount = rowCount;");
		model.closeBlock("}");

		model.openBlock("public int getrowCount() {");
		model.add("return this.rowCount;");
		model.closeBlock("}");

		model.openBlock("public void persist(java.io.ObjectOutputStream out) throws IOException {");
		model.add("out.writeInt(this.rowCount);");
		model.closeBlock("}");

		// The Type's restore declares ClassNotFoundException as well as IOException, although it
		// reads only an int.
		model.openBlock("public void restore(java.io.ObjectInputStream in)"
				+ "throws IOException, ClassNotFoundException {");
		model.add("this.rowCount = in.readInt();");
		model.closeBlock("}");
		model.closeBlock("}");
		model.persist();
		model.close();
	}


	/**
	 * Writes three classes for a multi-row select: the response wrapper, a TypeList holding rows
	 * in a Vector, and the row Type whose fields mirror the result-set columns. persist goes from
	 * the wrapper to the TypeList to each row Type in turn, and restore follows the same chain.
	 */
	private static void addPSWSSelectMultipleResponseClass(PreparedStmtDescriptor psDesc,
			String packageName) throws Exception {
		String prepStmtName = psDesc.getJavaName();
		String className = prepStmtName + PS_SELECTMULTIPLE_RESPONSE_TAG;

		OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(
				new File(mWorkingDir, className + ".java")),
            "UTF-8");
		JavaClassSourceBuilder model = new JavaClassSourceBuilder(osw);

		model.add("package " + packageName + ";");
		model.add("import com.cyvonor.connector.persistence.bpel.PersistableMessage;");
		model.add("import java.io.DataInputStream;");
		model.add("import java.io.DataOutputStream;");
		model.add("import java.io.ObjectInputStream;");
		model.add("import java.io.ObjectOutputStream;");
        model.add("import java.io.IOException;");
		model.add("import com.cyvonor.connector.logging.Logger;");
		model.add("import com.cyvonor.connector.logging.LogFactory;");
		model.openBlock("public class " + className
				+ " implements PersistableMessage {");

		model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.DB.Sqlserver.\" + getClass()"
				+ ".getName());");
		// The wrapper's response is the TypeList, not a single row.
		model.add("private " + prepStmtName + PS_SELECTMULTIPLE_RESPONSE_TAG
				+ "TypeList " + " response;");

		model.openBlock("public " + className + "() {");

		model.add(" response = new " + prepStmtName
				+ PS_SELECTMULTIPLE_RESPONSE_TAG + "TypeList();");

		model.closeBlock("}");

		// Empty body: response stays null until setOutput is given a TypeList.
		model.openBlock("public " + className + "( " + prepStmtName
				+ PS_SELECTMULTIPLE_REQUEST_TAG + " request) {");
		model.closeBlock("}");

		model.openBlock("public void setOutput(" + prepStmtName
				+ PS_SELECTMULTIPLE_RESPONSE_TAG + "TypeList res){");
		model.add("this.response = res;");
		model.closeBlock("}");

		model.openBlock("public " + prepStmtName + PS_SELECTMULTIPLE_RESPONSE_TAG
				+ "TypeList " + "getOutput() {");
		model.add("return this.response;");
		model.closeBlock("}");

		model.openBlock("public void persist(DataOutputStream dos) throws Exception { ");
		model.add("logger.debug(\"Trying to persist..: \" + getClass()"
				+ ".getName());");
		// All row data passes through this one ObjectOutputStream. The TypeList and each row write
		// into it before it is closed here.
		model.add("ObjectOutputStream out = new ObjectOutputStream(dos);");
		model.add("response.persist(out);");
		model.add("out.close();");
		model.add("logger.debug(\"Successfully Persisted..: \" + getClass()"
				+ ".getName());");
		model.closeBlock("}");

		model.openBlock("public void restore(DataInputStream dis) throws Exception { ");
		model.add("logger.debug(\"Trying to restore..: \" + getClass()"
				+ ".getName());");
		model.add("ObjectInputStream in = new ObjectInputStream(dis);");
		model.add("response.restore(in);");
		model.add("in.close();");
		model.add("logger.debug(\"Successfully restored..: \" + getClass()"
				+ ".getName());");
		model.closeBlock("}");

		model.closeBlock("}");

		model.persist();
		model.close();

		// The TypeList keeps rows in a Vector created by its constructor, and a separate rowCount
		// that setrowCount can change without touching the Vector.
		className = prepStmtName + PS_SELECTMULTIPLE_RESPONSE_TAG + "TypeList";
		osw = new OutputStreamWriter(new FileOutputStream(
				new File(mWorkingDir, className + ".java")), "UTF-8");
		model = new JavaClassSourceBuilder(osw);
		model.add("package " + packageName + ";");
		model.add("import java.util.Vector;");
		model.add("import java.io.ObjectInputStream;");
		model.add("import java.io.ObjectOutputStream;");
		model.add("import java.io.IOException;");
		model.openBlock("public class " + className + " {");

		model.openBlock("public " + className + "() {");
		model.add("responseCollection = new Vector();");
		model.closeBlock("}");

		model.add("private Vector responseCollection;");
 		model.add("private long rowCount;");

	    // rowCount stays apart from the collection until restore, which assigns it the stored row
	    // number.
	    model.openBlock("public void setrowCount(long rowCnt) {");
	    model.add("rowCount = rowCnt;");
	    model.closeBlock("}");

	    model.openBlock("public long getrowCount() { ");
	    model.add("return rowCount;");
	    model.closeBlock("}");

		// The count method returns the Vector's size, which can differ from getrowCount when
		// rowCount was set by hand.
		model.openBlock("public int count" + prepStmtName
				+ PS_SELECTMULTIPLE_RESPONSE_TAG + "TypeList() { ");
		model.add("return this.responseCollection.size();");
		model.closeBlock("}");

		// The indexed setter replaces an existing row; Vector.set throws
		// ArrayIndexOutOfBoundsException when index is not below the current size.
		model.openBlock("public void set" + prepStmtName
				+ PS_SELECTMULTIPLE_RESPONSE_TAG + "TypeList (int index, "
				+ prepStmtName + PS_SELECTMULTIPLE_RESPONSE_TAG + "Type result) {");
		model.add("responseCollection.set(index, result);");
		model.closeBlock("}");

		// The array setter appends to the current rows instead of replacing them: two rows already
		// present plus an array of three leaves five.
		model.openBlock("public void set" + prepStmtName
				+ PS_SELECTMULTIPLE_RESPONSE_TAG + "TypeList (" + prepStmtName
				+ PS_SELECTMULTIPLE_RESPONSE_TAG + "Type [] responses) {");
		model.openBlock("for (int i=0;i < responses.length; i++) {");
		model.add("responseCollection.add (responses[i]);");
		model.closeBlock("}");
		model.closeBlock("}");

		// Copies the Vector into a new array of the same size, so an empty list gives a
		// zero-length array. The null return is reached only when responseCollection is null.
		model.openBlock("public " + prepStmtName
			+ PS_SELECTMULTIPLE_RESPONSE_TAG + "Type[] get" + prepStmtName
				+ PS_SELECTMULTIPLE_RESPONSE_TAG + "TypeList() {");
		model.openBlock("" + "if(responseCollection != null) {");

		model.add(prepStmtName + PS_SELECTMULTIPLE_RESPONSE_TAG + "Type "
				+ "[] responses = " + "new " + prepStmtName
				+ PS_SELECTMULTIPLE_RESPONSE_TAG + "Type [responseCollection.size()];");

		model.openBlock("for(int i=0; i<responseCollection.size(); i++) {");
		model.add("responses[i] = ("+prepStmtName + PS_SELECTMULTIPLE_RESPONSE_TAG
				+ "Type) "+"responseCollection.get(i);");
		model.closeBlock("}");
		model.add("return responses;");
		model.closeBlock("}");

		model.add("return null;");
		model.closeBlock("}");

		// The indexed getter casts the stored element; Vector.get throws
		// ArrayIndexOutOfBoundsException outside 0 to size-1.
		model.openBlock("public " + prepStmtName + PS_SELECTMULTIPLE_RESPONSE_TAG
				+ "Type get" + prepStmtName + PS_SELECTMULTIPLE_RESPONSE_TAG
				+ "TypeList (int index) {");
		model.add("return ("+prepStmtName + PS_SELECTMULTIPLE_RESPONSE_TAG
				+ "Type)responseCollection.get(index);");

		model.closeBlock("}");

		model.openBlock("public void add" + prepStmtName
				+ PS_SELECTMULTIPLE_RESPONSE_TAG + "TypeList (" + prepStmtName
				+ PS_SELECTMULTIPLE_RESPONSE_TAG + "Type response) {");
		model.add("responseCollection.add(response);");
		model.closeBlock("}");

		model.openBlock("public void persist(java.io.ObjectOutputStream out) throws IOException {");
		// Layout: the number of rows as a long, in rowCount's place, then each row's own fields.
		// No per-row count is written.
		model.add("out.writeLong(responseCollection.size());");
		model.add("for(int i=0; i< responseCollection.size(); i++) {");
		model.add("((" + prepStmtName + PS_SELECTMULTIPLE_RESPONSE_TAG + "Type)"
				+ "responseCollection.get(i)).persist(out);");
		model.add("}");
		model.closeBlock("}");

		model.openBlock("public void restore(java.io.ObjectInputStream in)"
			+"throws IOException, ClassNotFoundException {");
		model.add("this.rowCount = in.readLong();");
		// restore reads as many rows as persist wrote, and rowCount becomes that number. The long
		// is narrowed to int.
		model.add("int count = new Long(this.rowCount).intValue();");
		// Each row is built with its no-argument constructor, restored from the stream and
		// appended, so rows already in the Vector stay ahead of the restored ones.
		model.add("for(int i=0; i<count; i++) {");
		model.add(prepStmtName + PS_SELECTMULTIPLE_RESPONSE_TAG
			+ "Type respType = new " 
			+ prepStmtName + PS_SELECTMULTIPLE_RESPONSE_TAG + "Type();");
		model.add("respType.restore(in);");
		model.add("responseCollection.add(respType);");
		model.add("}");
		model.closeBlock("}");
		model.closeBlock("}");
		model.persist();
		model.close();

		// Row Type file. It gets a logger because the setters that addPSWSResultSet emits log and
		// rethrow exceptions.
		className = prepStmtName + PS_SELECTMULTIPLE_RESPONSE_TAG + "Type";
		osw = new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir,
				className + ".java")), "UTF-8");
		model = new JavaClassSourceBuilder(osw);
		model.add("package " + packageName + ";");

		model.add("import java.util.Map;");
		model.add("import java.io.ObjectInputStream;");
		model.add("import java.io.ObjectOutputStream;");
		model.add("import java.io.IOException;");
		model.add("import com.cyvonor.connector.logging.Logger;");
		model.add("import com.cyvonor.connector.logging.LogFactory;");

		model.openBlock("public class " + className + " {");
		model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.DB.Sqlserver.\" + getClass()"
				+ ".getName());");
		model.openBlock("public " + className + "() {");
		model.closeBlock("}");

		// Emits one protected field, flag, getter and setter for each result column; the persist
		// and restore below use those fields.
		addPSWSResultSet(psDesc, model);
		model.openBlock("public void persist(java.io.ObjectOutputStream out) throws IOException {");

		// With no result-set descriptor the row Type gets empty persist and restore bodies, so
		// each row adds nothing to the stream.
		PreparedStmtResultSetDescriptor psResultSetDesc = psDesc
				.getPSResultSetDesc();
		if (psResultSetDesc != null) {
			ArrayList resultSetColumns = psResultSetDesc.getColumns();
			for (int i = 0; i < resultSetColumns.size(); i++) {
				ColumnDescriptor cDesc = (ColumnDescriptor) resultSetColumns
						.get(i);
				String objName = cDesc.getJavaName();
				String objInstance = "_"+objName;
				// Each column writes its flag, then its value. A double column Salary gives the
				// flag then the double; a String column Name gives the flag, a presence boolean,
				// and the String only when it is non-null.
				model.add("out.writeBoolean("+"this."+objInstance+"_isSet);");
				// persist and restore both use the BPEL-mapped type name here, matching the field
				// that addPSWSResultSet declares.
				String javaType = BPELDataTypeUtil.getBPELJavaTypeName(cDesc.getJavaType());
				if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
					if(javaType.equalsIgnoreCase("boolean")) model.add("out.writeBoolean("
							+ objInstance + ");");
					else if(javaType.equalsIgnoreCase("byte")) model.add("out.writeByte("
							+ objInstance + ");");
					else if(javaType.equalsIgnoreCase("double")) model.add("out.writeDouble("
							+ objInstance + ");");
					else if(javaType.equalsIgnoreCase("float")) model.add("out.writeFloat("
							+ objInstance + ");");
					else if(javaType.equalsIgnoreCase("int")) model.add("out.writeInt("
							+ objInstance + ");");
					else if(javaType.equalsIgnoreCase("long")) model.add("out.writeLong("
							+ objInstance + ");");
					else if(javaType.equalsIgnoreCase("short")) model.add("out.writeShort("
							+ objInstance + ");");
				} else {
				    model.openBlock("if("+ objInstance + " != null) {");
                    model.add("out.writeBoolean(true);");
				    model.add("out.writeObject(" + objInstance + ");");
                    model.add("} else {");
                    model.add("out.writeBoolean(false);");
                    model.closeBlock("}");
				}
			}
		}

		model.closeBlock("}");

		model.openBlock("public void restore(java.io.ObjectInputStream in)"
				+ "throws IOException, ClassNotFoundException {");
		// restore walks the same column list in the same order. The two loops must stay aligned,
		// or later columns read the wrong bytes.
		if (psResultSetDesc != null) {
			ArrayList resultSetColumns = psResultSetDesc.getColumns();
			for (int i = 0; i < resultSetColumns.size(); i++) {
				ColumnDescriptor cDesc = (ColumnDescriptor) resultSetColumns
						.get(i);
				String javaType = BPELDataTypeUtil
						.getBPELJavaTypeName(cDesc.getJavaType());
				String objName = cDesc.getJavaName();
				String objInstance = "_"+objName;
				model.add("this." + objInstance + "_isSet =  in.readBoolean();");
				if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
					if(javaType.equalsIgnoreCase("boolean")) model.add("this." + objInstance + 
					    " = in.readBoolean();");
					else if(javaType.equalsIgnoreCase("byte")) model.add("this." + objInstance + 
					    " = in.readByte();");
					else if(javaType.equalsIgnoreCase("double")) model.add("this." + objInstance + 
					    " = in.readDouble();");
					else if(javaType.equalsIgnoreCase("float")) model.add("this." + objInstance + 
					    " = in.readFloat();");
					else if(javaType.equalsIgnoreCase("int")) model.add("this." + objInstance + 
					    " = in.readInt();");
					else if(javaType.equalsIgnoreCase("long")) model.add("this." + objInstance + 
					    " = in.readLong();");
					else if(javaType.equalsIgnoreCase("short")) model.add("this." + objInstance + 
					    " = in.readShort();");	        
				} else {
		            // The index suffix keeps each column's presence local distinct within the one
		            // restore method.
		            model.add("boolean hasObject"+i+"= in.readBoolean();");
		            model.openBlock("if(hasObject"+i+") {");
		            model.add("this." + objInstance + " = (" + javaType +") in.readObject();");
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
     * Method to generate the source for the Select Multiple Request java class.
     * 
     * @param psDesc -
     *            Prepared statement Descriptor object
     * @param packageName -
     *            Package Name to be used
     */
	private static void addPSWSSelectMultipleRequestClass(PreparedStmtDescriptor psDesc,
			String packageName, String otdName) throws Exception {
		// Built like the other request wrappers, with an extra long numrows that is written right
		// after the three header strings and read back at the same place.
		String prepStmtName = psDesc.getJavaName();
		String className = prepStmtName + PS_SELECTMULTIPLE_REQUEST_TAG;
		OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(
				new File(mWorkingDir, className + ".java")),
            "UTF-8");
		JavaClassSourceBuilder model = new JavaClassSourceBuilder(osw);

		model.add("package " + packageName + ";");
		model.add("import com.cyvonor.connector.appconn.db.*;");
		model.add("import java.util.Hashtable;");
		model.add("import com.cyvonor.connector.persistence.bpel.PersistableMessage;");
		model.add("import java.io.DataInputStream;");
		model.add("import java.io.DataOutputStream;");
		model.add("import java.io.ObjectInputStream;");
		model.add("import java.io.ObjectOutputStream;");
		model.add("import com.cyvonor.connector.logging.Logger;");
		model.add("import com.cyvonor.connector.logging.LogFactory;");
		model.openBlock("public class " + className
				+ " implements PersistableMessage {");

		model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.DB.Sqlserver.\" + getClass()"
				+ ".getName());");
		model.add("private " + prepStmtName + PS_SELECTMULTIPLE_REQUEST_TAG + "Type"
				+ " request;");
		model.add("private String otd_name;");
		model.add("private String namespace = \"\";");
		model.add("private " + otdName + " otdInstance;");
		model.add("private Hashtable operations;");
		model.add("private String packageName;");
		// numrows travels with the request and has its own accessors, setnumberOfRows and
		// getnumberOfRows.
		model.add("private long numrows;");
		model.add("private String operationType = \"" + PS_SELECTMULTIPLE_OPERATION_TYPE + "\";");
		model.add("private String psName = \"" + prepStmtName + "\";");

		model.openBlock("public " + className + "() {");
		model.add("this.otd_name = \"" + packageName + "." + otdName + "\";");
		model.add("operations = new Hashtable();");
		model.add("request = new " + prepStmtName + PS_SELECTMULTIPLE_REQUEST_TAG
                + "Type(this.otd_name);");
		model.add("this.packageName = \"" + packageName + "\";");
		model.closeBlock("}");

        model.openBlock("public " + className + "(String otd_name) {");
        model.add("this.otd_name = otd_name;");
        model.add("request = new " + prepStmtName + PS_SELECTMULTIPLE_REQUEST_TAG
                + "Type(otd_name);");
        model.add("this.packageName = \"" + packageName + "\";");
        model.add("operations = new Hashtable();");
        model.closeBlock("}");
		model.openBlock("public String getOtdName(){");
		model.add("return this.otd_name;");
		model.closeBlock("}");

		model.openBlock("public String getNamespace(){");
		model.add("return this.namespace;");
		model.closeBlock("}");

		model.openBlock("public void setNamespace(String name) {");
		model.add("this.namespace = name;");
		model.closeBlock("}");

		model.openBlock("public String getPackageName() {");
		model.add("return this.packageName;");
		model.closeBlock("}");

		model.openBlock("public void setInput(" + prepStmtName
				+ PS_SELECTMULTIPLE_REQUEST_TAG + "Type req){");
		model.add("this.request = req;");
		model.closeBlock("}");

		// getInput returns the wrapper, which also carries numrows and the parameter accessors.
		model.openBlock("public " + prepStmtName + PS_SELECTMULTIPLE_REQUEST_TAG
				+ " getInput() {");
		model.add("return this;");
		model.closeBlock("}");

		model.openBlock("public " + prepStmtName + PS_SELECTMULTIPLE_REQUEST_TAG
				+ "Type " + "get" + prepStmtName + PS_SELECTMULTIPLE_REQUEST_TAG
				+ "Type (){");
		model.add("return request;");
		model.closeBlock("}");

		model.openBlock("public void set" + prepStmtName
				+ PS_SELECTMULTIPLE_REQUEST_TAG + "Type (" + prepStmtName
				+ PS_SELECTMULTIPLE_REQUEST_TAG + "Type request" + "){");
		model.add("this.request = request;");
		model.closeBlock("}");

        model.openBlock("public void setOtd( "+otdName+" otdInstance) {");
        model.add("this.otdInstance = otdInstance;");
        model.closeBlock("}");
        
        model.openBlock("public "+otdName+" getOtd() {");
        model.add("return this.otdInstance;");
        model.closeBlock("}");
        
        model.openBlock("public Hashtable getOperations() {");
        model.add("return this.operations;");
        model.closeBlock("}");
 
		model.openBlock("public void setnumberOfRows(long numrows) {");
		model.add("this.numrows = numrows;");
		model.closeBlock("}");

		model.openBlock("public long getnumberOfRows() {");
		model.add("return this.numrows;");
		model.closeBlock("}");

		model.openBlock("public String getOperationType() {");
		model.add("return operationType;");
		model.closeBlock("}");
		
		model.openBlock("public String getPrepStmtName() {");
		model.add("return this.psName;");
		model.closeBlock("}");

		//persist methods
		addPSWSParams(psDesc, model);
		model.openBlock("public void persist(DataOutputStream dos) throws Exception { ");
		model.add("ObjectOutputStream out = new ObjectOutputStream(dos);");
		model.add("out.writeUTF(otd_name);");
		model.add("out.writeUTF(namespace);");
		model.add("out.writeUTF(packageName);");
		// numrows sits between the header strings and the parameter records; restore reads it at
		// exactly this position.
		model.add("out.writeLong(numrows);");

		ArrayList params = psDesc.getParameters();
		for (int i = 0; i < psDesc.getNumParameters(); i++) {
			ParameterDescriptor paramDesc = (ParameterDescriptor) params.get(i);
			String objName = paramDesc.getJavaName();
			String javaType = paramDesc.getJavaType();
			String objInstance = "_"+objName;
			// Parameter records follow numrows with the same flag-then-value shape as in the
			// insert, update and delete requests.
			model.add("out.writeBoolean(" + objInstance + "_isSet);");
			if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
				if(javaType.equalsIgnoreCase("boolean")) model.add("out.writeBoolean("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("byte")) model.add("out.writeByte("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("double")) model.add("out.writeDouble("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("float")) model.add("out.writeFloat("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("int")) model.add("out.writeInt("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("long")) model.add("out.writeLong("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("short")) model.add("out.writeShort("
						+ objInstance + ");");
			} else {
			    model.openBlock("if("+ objInstance + " != null) {");
                model.add("out.writeBoolean(true);");
			    model.add("out.writeObject(" + objInstance + ");");
                model.add("} else {");
                model.add("out.writeBoolean(false);");
                model.closeBlock("}");
			}
		}
		model.add("out.close();");
		model.closeBlock("}");

		model.openBlock("public void restore(DataInputStream dis) throws Exception { ");
		model.add("ObjectInputStream in = new ObjectInputStream(dis);");
		model.add("this.otd_name = in.readUTF();");
		model.add("this.namespace = in.readUTF();");
		model.add("this.packageName = in.readUTF();");
		// numrows is read before operations is reset and before any parameter, matching the write
		// order in persist.
		model.add("this.numrows = in.readLong();");
		model.add("this.operations = new Hashtable();");

		for (int i = 0; i < psDesc.getNumParameters(); i++) {
			ParameterDescriptor paramDesc = (ParameterDescriptor) params.get(i);
			String objName = paramDesc.getJavaName();			
			String objInstance = "_"+objName;
			model.add("this." + objInstance + "_isSet = in.readBoolean();");
			String javaType = BPELDataTypeUtil.getBPELJavaTypeName(paramDesc.getJavaType());	
			if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
				if(javaType.equalsIgnoreCase("boolean")) model.add("this." + objInstance + 
				    " = in.readBoolean();");
				else if(javaType.equalsIgnoreCase("byte")) model.add("this." + objInstance + 
				    " = in.readByte();");
				else if(javaType.equalsIgnoreCase("double")) model.add("this." + objInstance + 
				    " = in.readDouble();");
				else if(javaType.equalsIgnoreCase("float")) model.add("this." + objInstance + 
				    " = in.readFloat();");
				else if(javaType.equalsIgnoreCase("int")) model.add("this." + objInstance + 
				    " = in.readInt();");
				else if(javaType.equalsIgnoreCase("long")) model.add("this." + objInstance + 
				    " = in.readLong();");
				else if(javaType.equalsIgnoreCase("short")) model.add("this." + objInstance + 
				    " = in.readShort();");		
			} else {
			    // The index suffix keeps each parameter's local distinct inside restore.
			    model.add("boolean hasObject"+i+"= in.readBoolean();");
			    model.openBlock("if(hasObject"+i+") {");
			    model.add("this." + objInstance + " = (" + javaType +") in.readObject();");
			    model.add(" } else { ");
			    model.add("this." + objInstance + " = null;");
			    model.closeBlock("}");
			}
            // Rebuilds the same "set" plus name entry the setter makes, but only for parameters
            // stored as set.
            model.openBlock("if(this." + objInstance + "_isSet) {");               
            model.add("java.util.List al" + objName + "= new java.util.ArrayList();");
            if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
                model.add("al" + objName + ".add(new "+ 
                    JDBCDataTypeUtil.getJDBCObjectTypeName(javaType) + "(" 
                    + objInstance + "));");
                model.add("al" + objName + ".add(Object.class);");
            } else {
                model.add("al" + objName + ".add(" + objInstance + ");");
                model.add("al" + objName + ".add(" + paramDesc.getJavaType() +
                    ".class);");
            }
            model.add("operations.put(\"set" + objName + "\", al" + objName + ");");
            model.closeBlock("}");
		}
		model.add("in.close();");
		model.closeBlock("}");
		model.closeBlock("}");
		model.persist();
		model.close();

        // The select-multiple request Type is the same otd_name holder as the other request Types.
        className = prepStmtName + PS_SELECTMULTIPLE_REQUEST_TAG + "Type";
        osw = new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir,
				className + ".java")), "UTF-8");
		model = new JavaClassSourceBuilder(osw);
		model.add("package " + packageName + ";");

		model.openBlock("public class " + className + " {");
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
     * Method to generate the source for the Select All Request java class.
     * 
     * @param psDesc -
     *            Prepared statement Descriptor object
     * @param packageName -
     *            Package Name to be used
     */
	private static void addPSWSSelectAllRequestClass(PreparedStmtDescriptor psDesc,
			String packageName, String otdName) throws Exception {
		// Built the same way as the select-multiple request, with numrows and the PS_SELECT_ALL
		// operation literal; the class names carry the select-all tags.
		String prepStmtName = psDesc.getJavaName();
		String className = prepStmtName + PS_SELECTALL_REQUEST_TAG;
		OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(
				new File(mWorkingDir, className + ".java")),
            "UTF-8");
		JavaClassSourceBuilder model = new JavaClassSourceBuilder(osw);

		model.add("package " + packageName + ";");
		model.add("import com.cyvonor.connector.appconn.db.*;");
		model.add("import java.util.Hashtable;");
		model.add("import com.cyvonor.connector.persistence.bpel.PersistableMessage;");
		model.add("import java.io.DataInputStream;");
		model.add("import java.io.DataOutputStream;");
		model.add("import java.io.ObjectInputStream;");
		model.add("import java.io.ObjectOutputStream;");
		model.add("import com.cyvonor.connector.logging.Logger;");
		model.add("import com.cyvonor.connector.logging.LogFactory;");
		model.openBlock("public class " + className
				+ " implements PersistableMessage {");

		model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.DB.Sqlserver.\" + getClass()"
				+ ".getName());");
		model.add("private " + prepStmtName + PS_SELECTALL_REQUEST_TAG + "Type"
				+ " request;");
		model.add("private String otd_name;");
		model.add("private String namespace = \"\";");
		model.add("private " + otdName + " otdInstance;");
		model.add("private Hashtable operations;");
		model.add("private String packageName;");
		// numrows is persisted right after the header strings, as in the select-multiple request.
		model.add("private long numrows;");
		model.add("private String operationType = \"" + PS_SELECTALL_OPERATION_TYPE + "\";");
		model.add("private String psName = \"" + prepStmtName + "\";");

		model.openBlock("public " + className + "() {");
		model.add("this.otd_name = \"" + packageName + "." + otdName + "\";");
		model.add("operations = new Hashtable();");
		model.add("request = new " + prepStmtName + PS_SELECTALL_REQUEST_TAG
                + "Type(this.otd_name);");
		model.add("this.packageName = \"" + packageName + "\";");
		model.closeBlock("}");

        model.openBlock("public " + className + "(String otd_name) {");
        model.add("this.otd_name = otd_name;");
        model.add("request = new " + prepStmtName + PS_SELECTALL_REQUEST_TAG
                + "Type(otd_name);");
        model.add("this.packageName = \"" + packageName + "\";");
        model.add("operations = new Hashtable();");
        model.closeBlock("}");
		model.openBlock("public String getOtdName(){");
		model.add("return this.otd_name;");
		model.closeBlock("}");

		model.openBlock("public String getNamespace(){");
		model.add("return this.namespace;");
		model.closeBlock("}");

		model.openBlock("public void setNamespace(String name) {");
		model.add("this.namespace = name;");
		model.closeBlock("}");

		model.openBlock("public String getPackageName() {");
		model.add("return this.packageName;");
		model.closeBlock("}");

		model.openBlock("public void setInput(" + prepStmtName
				+ PS_SELECTALL_REQUEST_TAG + "Type req){");
		model.add("this.request = req;");
		model.closeBlock("}");

		model.openBlock("public " + prepStmtName + PS_SELECTALL_REQUEST_TAG
				+ " getInput() {");
		model.add("return this;");
		model.closeBlock("}");

		model.openBlock("public " + prepStmtName + PS_SELECTALL_REQUEST_TAG
				+ "Type " + "get" + prepStmtName + PS_SELECTALL_REQUEST_TAG
				+ "Type (){");
		model.add("return request;");
		model.closeBlock("}");

		model.openBlock("public void set" + prepStmtName
				+ PS_SELECTALL_REQUEST_TAG + "Type (" + prepStmtName
				+ PS_SELECTALL_REQUEST_TAG + "Type request" + "){");
		model.add("this.request = request;");
		model.closeBlock("}");

        model.openBlock("public void setOtd( "+otdName+" otdInstance) {");
        model.add("this.otdInstance = otdInstance;");
        model.closeBlock("}");
        
        model.openBlock("public "+otdName+" getOtd() {");
        model.add("return this.otdInstance;");
        model.closeBlock("}");
        
        model.openBlock("public Hashtable getOperations() {");
        model.add("return this.operations;");
        model.closeBlock("}");
 
        model.openBlock("public void setnumberOfRows(long numrows) {");
		model.add("this.numrows = numrows;");
		model.closeBlock("}");

		model.openBlock("public long getnumberOfRows() {");
		model.add("return this.numrows;");
		model.closeBlock("}");

		model.openBlock("public String getOperationType() {");
		model.add("return operationType;");
		model.closeBlock("}");
		
		model.openBlock("public String getPrepStmtName() {");
		model.add("return this.psName;");
		model.closeBlock("}");

		//persist methods
		addPSWSParams(psDesc, model);
		model.openBlock("public void persist(DataOutputStream dos) throws Exception { ");
		model.add("ObjectOutputStream out = new ObjectOutputStream(dos);");
		model.add("out.writeUTF(otd_name);");
		model.add("out.writeUTF(namespace);");
		model.add("out.writeUTF(packageName);");
		// The long written here must be read back right after packageName, before any parameter
		// record.
		model.add("out.writeLong(numrows);");
		ArrayList params = psDesc.getParameters();
		for (int i = 0; i < psDesc.getNumParameters(); i++) {
			ParameterDescriptor paramDesc = (ParameterDescriptor) params.get(i);
			String objName = paramDesc.getJavaName();
			String javaType = paramDesc.getJavaType();
			String objInstance = "_"+objName;
			// One flag per parameter, written whether or not the parameter was set.
			model.add("out.writeBoolean(" + objInstance + "_isSet);");
			if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
				if(javaType.equalsIgnoreCase("boolean")) model.add("out.writeBoolean("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("byte")) model.add("out.writeByte("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("double")) model.add("out.writeDouble("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("float")) model.add("out.writeFloat("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("int")) model.add("out.writeInt("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("long")) model.add("out.writeLong("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("short")) model.add("out.writeShort("
						+ objInstance + ");");
			} else {
                model.openBlock("if("+ objInstance + " != null) {");
                model.add("out.writeBoolean(true);");
			    model.add("out.writeObject(" + objInstance + ");");
                model.add("} else {");
                model.add("out.writeBoolean(false);");
                model.closeBlock("}");
			}
		}
		model.add("out.close();");
		model.closeBlock("}");

		model.openBlock("public void restore(DataInputStream dis) throws Exception { ");
		model.add("ObjectInputStream in = new ObjectInputStream(dis);");
		model.add("this.otd_name = in.readUTF();");
		model.add("this.namespace = in.readUTF();");
		model.add("this.packageName = in.readUTF();");
		// Read at the same position persist wrote it, before the per-parameter loop.
		model.add("this.numrows = in.readLong();");
		model.add("this.operations = new Hashtable();");

		for (int i = 0; i < psDesc.getNumParameters(); i++) {
			ParameterDescriptor paramDesc = (ParameterDescriptor) params.get(i);
			String objName = paramDesc.getJavaName();
			String objInstance = "_"+objName;
			model.add("this." + objInstance + "_isSet = in.readBoolean();");
			String javaType = BPELDataTypeUtil.getBPELJavaTypeName(paramDesc
					.getJavaType());
			if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
				if(javaType.equalsIgnoreCase("boolean")) model.add("this." + objInstance + 
				    " = in.readBoolean();");
				else if(javaType.equalsIgnoreCase("byte")) model.add("this." + objInstance + 
				    " = in.readByte();");
				else if(javaType.equalsIgnoreCase("double")) model.add("this." + objInstance + 
				    " = in.readDouble();");
				else if(javaType.equalsIgnoreCase("float")) model.add("this." + objInstance + 
				    " = in.readFloat();");
				else if(javaType.equalsIgnoreCase("int")) model.add("this." + objInstance + 
				    " = in.readInt();");
				else if(javaType.equalsIgnoreCase("long")) model.add("this." + objInstance + 
				    " = in.readLong();");
				else if(javaType.equalsIgnoreCase("short")) model.add("this." + objInstance + 
				    " = in.readShort();");	        
            } else {
                // As in persist, a presence boolean comes before any object, so null values cost
                // one boolean and no object.
                model.add("boolean hasObject"+i+"= in.readBoolean();");
                model.openBlock("if(hasObject"+i+") {");
                model.add("this." + objInstance + " = (" + javaType +") in.readObject();");
                model.add(" } else { ");
                model.add("this." + objInstance + " = null;");
                model.closeBlock("}");
			}
            // Only parameters stored as set get an operations entry.
            model.openBlock("if(this." + objInstance + "_isSet) {");               
            model.add("java.util.List al" + objName + "= new java.util.ArrayList();");
            if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
                model.add("al" + objName + ".add(new "+ 
                    JDBCDataTypeUtil.getJDBCObjectTypeName(javaType) + "(" 
                    + objInstance + "));");
                model.add("al" + objName + ".add(Object.class);");
            } else {
                model.add("al" + objName + ".add(" + objInstance + ");");
                model.add("al" + objName + ".add(" + paramDesc.getJavaType() +
                    ".class);");
            }
            model.add("operations.put(\"set" + objName + "\", al" + objName + ");");
            model.closeBlock("}");
		}
		model.add("in.close();");
		model.closeBlock("}");
		
		model.closeBlock("}");
		model.persist();
		model.close();

		// The select-all request Type is the same otd_name holder as the other request Types.
		className = prepStmtName + PS_SELECTALL_REQUEST_TAG + "Type";
		osw = new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir,
				className + ".java")), "UTF-8");
		model = new JavaClassSourceBuilder(osw);
		model.add("package " + packageName + ";");

		model.openBlock("public class " + className + " {");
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
     * Method to generate the source for the  Select All Response java class.
     * 
     * @param psDesc -
     *            Prepared statement Descriptor object
     * @param packageName -
     *            Package Name to be used
     */
	private static void addPSWSSelectAllResponseClass(PreparedStmtDescriptor psDesc,
			String packageName) throws Exception {
		// Writes the select-all response wrapper, its TypeList and the row Type. Their layout and
		// call chain are the same as for the select-multiple response; only the class names
		// differ.
		String prepStmtName = psDesc.getJavaName();
		String className = prepStmtName + PS_SELECTALL_RESPONSE_TAG;

		OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(
				new File(mWorkingDir, className + ".java")),
            "UTF-8");
		JavaClassSourceBuilder model = new JavaClassSourceBuilder(osw);

		model.add("package " + packageName + ";");
		model.add("import com.cyvonor.connector.persistence.bpel.PersistableMessage;");
		model.add("import java.io.DataInputStream;");
		model.add("import java.io.DataOutputStream;");
		model.add("import java.io.ObjectInputStream;");
		model.add("import java.io.ObjectOutputStream;");
        model.add("import java.io.IOException;");
		model.add("import com.cyvonor.connector.logging.Logger;");
		model.add("import com.cyvonor.connector.logging.LogFactory;");
		model.openBlock("public class " + className
				+ " implements PersistableMessage {");

		model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.DB.Sqlserver.\" + getClass()"
				+ ".getName());");
		model.add("private " + prepStmtName + PS_SELECTALL_RESPONSE_TAG + "TypeList "
				+ " response;");

		model.openBlock("public " + className + "() {");

		model.add(" response = new " + prepStmtName
				+ PS_SELECTALL_RESPONSE_TAG + "TypeList();");

		model.closeBlock("}");

		// Empty body: response stays null until setOutput is given a TypeList.
		model.openBlock("public " + className + "( " + prepStmtName
				+ PS_SELECTALL_REQUEST_TAG + " request) {");
		model.closeBlock("}");

		model.openBlock("public void setOutput(" + prepStmtName
				+ PS_SELECTALL_RESPONSE_TAG + "TypeList res){");
		model.add("this.response = res;");
		model.closeBlock("}");

		model.openBlock("public " + prepStmtName + PS_SELECTALL_RESPONSE_TAG
				+ "TypeList " + "getOutput() {");
		model.add("return this.response;");
		model.closeBlock("}");

		model.openBlock("public void persist(DataOutputStream dos) throws Exception { ");
		model.add("logger.debug(\"Trying to persist..: \" + getClass()"
				+ ".getName());");
		model.add("ObjectOutputStream out = new ObjectOutputStream(dos);");
		// The wrapper's only data is what the TypeList writes: a row count, then each row's
		// records.
		model.add("response.persist(out);");
		model.add("out.close();");
		model.add("logger.debug(\"Successfully persisted..: \" + getClass()"
				+ ".getName());");
		model.closeBlock("}");

		model.openBlock("public void restore(DataInputStream dis) throws Exception { ");
		model.add("logger.debug(\"Trying to restore..: \" + getClass()"
				+ ".getName());");
		model.add("ObjectInputStream in = new ObjectInputStream(dis);");
		model.add("response.restore(in);");
		model.add("in.close();");
		model.add("logger.debug(\"Successfully restored..: \" + getClass()"
				+ ".getName());");
		model.closeBlock("}");

		model.closeBlock("}");

		model.persist();
		model.close();

		// TypeList file: a Vector of rows plus a separate rowCount, created empty by the
		// constructor.
		className = prepStmtName + PS_SELECTALL_RESPONSE_TAG + "TypeList";
		osw = new OutputStreamWriter(new FileOutputStream(
				new File(mWorkingDir, className + ".java")), "UTF-8");
		model = new JavaClassSourceBuilder(osw);
		model.add("package " + packageName + ";");
		model.add("import java.util.Vector;");
		model.add("import java.io.ObjectInputStream;");
		model.add("import java.io.ObjectOutputStream;");
		model.add("import java.io.IOException;");
		model.openBlock("public class " + className + " {");

		model.openBlock("public " + className + "() {");
		model.add("responseCollection = new Vector();");
		model.closeBlock("}");

		model.add("private Vector responseCollection;");
        model.add("private long rowCount;");

        model.openBlock("public void setrowCount(long rowCnt) {");
        model.add("rowCount = rowCnt;");
        model.closeBlock("}");

        model.openBlock("public long getrowCount() { ");
        model.add("return rowCount;");
        model.closeBlock("}");

		model.openBlock("public int count" + prepStmtName
				+ PS_SELECTALL_RESPONSE_TAG + "TypeList() { ");
		model.add("return this.responseCollection.size();");
		model.closeBlock("}");

		model.openBlock("public void set" + prepStmtName
				+ PS_SELECTALL_RESPONSE_TAG + "TypeList (int index, "
				+ prepStmtName + PS_SELECTALL_RESPONSE_TAG + "Type result) {");
		// Replaces the row at index; Vector.set throws ArrayIndexOutOfBoundsException past the
		// current size.
		model.add("responseCollection.set(index, result);");
		model.closeBlock("}");

		// Appends every array element to the current rows, keeping the ones already there.
		model.openBlock("public void set" + prepStmtName
				+ PS_SELECTALL_RESPONSE_TAG + "TypeList (" + prepStmtName
				+ PS_SELECTALL_RESPONSE_TAG + "Type [] responses) {");
		model.openBlock("for (int i=0;i < responses.length; i++) {");
		model.add("responseCollection.add (responses[i]);");
		model.closeBlock("}");
		model.closeBlock("}");

		model.openBlock("public " + prepStmtName
			+ PS_SELECTALL_RESPONSE_TAG + "Type[] get" + prepStmtName
				+ PS_SELECTALL_RESPONSE_TAG + "TypeList() {");
		// Copies the rows into a new array; an empty Vector gives a zero-length array.
		model.openBlock("" + "if(responseCollection != null) {");

		model.add(prepStmtName + PS_SELECTALL_RESPONSE_TAG + "Type "
				              + "[] responses = " + "new " + prepStmtName
				              + PS_SELECTALL_RESPONSE_TAG + "Type [responseCollection.size()];");

		model.openBlock("for(int i=0; i<responseCollection.size(); i++) {");
		model.add("responses[i] = ("+prepStmtName + PS_SELECTALL_RESPONSE_TAG
				+ "Type) "+"responseCollection.get(i);");
		model.closeBlock("}");
		model.add("return responses;");
		model.closeBlock("}");

		model.add("return null;");
		model.closeBlock("}");

		model.openBlock("public " + prepStmtName + PS_SELECTALL_RESPONSE_TAG
				+ "Type get" + prepStmtName + PS_SELECTALL_RESPONSE_TAG
				+ "TypeList (int index) {");
		model.add("return ("+prepStmtName + PS_SELECTALL_RESPONSE_TAG
				+ "Type)responseCollection.get(index);");

		model.closeBlock("}");

		model.openBlock("public void add" + prepStmtName
				+ PS_SELECTALL_RESPONSE_TAG + "TypeList (" + prepStmtName
				+ PS_SELECTALL_RESPONSE_TAG + "Type response) {");
		model.add("responseCollection.add(response);");
		model.closeBlock("}");

		model.openBlock("public void persist(java.io.ObjectOutputStream out) throws IOException {");
		// The size is written as a long although Vector.size returns an int, so it occupies eight
		// bytes; restore reads it back as a long.
		model.add("out.writeLong(responseCollection.size());");
		model.add("for(int i=0; i< responseCollection.size(); i++) {");
		model.add("((" + prepStmtName + PS_SELECTALL_RESPONSE_TAG + "Type)"
				       + "responseCollection.get(i)).persist(out);");
		model.add("}");
		model.closeBlock("}");

		model.openBlock("public void restore(java.io.ObjectInputStream in)"
			+"throws IOException, ClassNotFoundException {");
		model.add("this.rowCount = in.readLong();");
		// The loop count comes from the persisted number of rows, which restore keeps as rowCount.
		model.add("int count = new Long(this.rowCount).intValue();");
		// Restored rows are appended after any already in the Vector; each one is a new instance
		// from the no-argument constructor.
		model.add("for(int i=0; i<count; i++) {");
		model.add(prepStmtName + PS_SELECTALL_RESPONSE_TAG
			+ "Type respType = new " 
			+ prepStmtName + PS_SELECTALL_RESPONSE_TAG + "Type();");
		model.add("respType.restore(in);");
		model.add("responseCollection.add(respType);");
		model.add("}");
		model.closeBlock("}");
		model.closeBlock("}");
		model.persist();
		model.close();

		className = prepStmtName + PS_SELECTALL_RESPONSE_TAG + "Type";
		osw = new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir,
				className + ".java")), "UTF-8");
		model = new JavaClassSourceBuilder(osw);
		model.add("package " + packageName + ";");

		model.add("import java.util.Map;");
		model.add("import java.io.ObjectInputStream;");
		model.add("import java.io.ObjectOutputStream;");
		model.add("import java.io.IOException;");
		model.add("import com.cyvonor.connector.logging.Logger;");
		model.add("import com.cyvonor.connector.logging.LogFactory;");

		model.openBlock("public class " + className + " {");
		model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.DB.Sqlserver.\" + getClass()"
				+ ".getName());");
		model.openBlock("public " + className + "() {");
		model.closeBlock("}");

		// The row Type gets one protected field, flag, getter and setter per result column.
		addPSWSResultSet(psDesc, model);
		model.openBlock("public void persist(java.io.ObjectOutputStream out) throws IOException {");

		PreparedStmtResultSetDescriptor psResultSetDesc = psDesc
				.getPSResultSetDesc();
		// A null result-set descriptor leaves persist and restore empty for each row.
		if (psResultSetDesc != null) {
			ArrayList resultSetColumns = psResultSetDesc.getColumns();
			for (int i = 0; i < resultSetColumns.size(); i++) {
				ColumnDescriptor cDesc = (ColumnDescriptor) resultSetColumns
						.get(i);
				String objName = cDesc.getJavaName();
				String objInstance = "_"+objName;
				// Flag first, then the value; object columns add a presence boolean before
				// writeObject.
				model.add("out.writeBoolean("+"this."+objInstance+"_isSet);"); 
				String javaType = BPELDataTypeUtil.getBPELJavaTypeName(cDesc.getJavaType());
				if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
					if(javaType.equalsIgnoreCase("boolean")) model.add("out.writeBoolean("
							+ objInstance + ");");
					else if(javaType.equalsIgnoreCase("byte")) model.add("out.writeByte("
							+ objInstance + ");");
					else if(javaType.equalsIgnoreCase("double")) model.add("out.writeDouble("
							+ objInstance + ");");
					else if(javaType.equalsIgnoreCase("float")) model.add("out.writeFloat("
							+ objInstance + ");");
					else if(javaType.equalsIgnoreCase("int")) model.add("out.writeInt("
							+ objInstance + ");");
					else if(javaType.equalsIgnoreCase("long")) model.add("out.writeLong("
							+ objInstance + ");");
					else if(javaType.equalsIgnoreCase("short")) model.add("out.writeShort("
							+ objInstance + ");");
				} else {
				    model.openBlock("if("+ objInstance + " != null) {");
                    model.add("out.writeBoolean(true);");
				    model.add("out.writeObject(" + objInstance + ");");
                    model.add("} else {");
                    model.add("out.writeBoolean(false);");
                    model.closeBlock("}");
				}
			}
		}

		model.closeBlock("}");

		model.openBlock("public void restore(java.io.ObjectInputStream in)"
				+ "throws IOException, ClassNotFoundException {");
		// Columns are read in the same list order persist wrote them.
		if (psResultSetDesc != null) {
			ArrayList resultSetColumns = psResultSetDesc.getColumns();
			for (int i = 0; i < resultSetColumns.size(); i++) {
				ColumnDescriptor cDesc = (ColumnDescriptor) resultSetColumns
						.get(i);
				String javaType = BPELDataTypeUtil
						.getBPELJavaTypeName(cDesc.getJavaType());
				String objName = cDesc.getJavaName();
				String objInstance = "_"+objName;
				model.add("this." + objInstance + "_isSet =  in.readBoolean();");
				if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
					if(javaType.equalsIgnoreCase("boolean")) model.add("this." + objInstance + 
					    " = in.readBoolean();");
					else if(javaType.equalsIgnoreCase("byte")) model.add("this." + objInstance + 
					    " = in.readByte();");
					else if(javaType.equalsIgnoreCase("double")) model.add("this." + objInstance + 
					    " = in.readDouble();");
					else if(javaType.equalsIgnoreCase("float")) model.add("this." + objInstance + 
					    " = in.readFloat();");
					else if(javaType.equalsIgnoreCase("int")) model.add("this." + objInstance + 
					    " = in.readInt();");
					else if(javaType.equalsIgnoreCase("long")) model.add("this." + objInstance + 
					    " = in.readLong();");
					else if(javaType.equalsIgnoreCase("short")) model.add("this." + objInstance + 
					    " = in.readShort();");	        
				} else {
		            model.add("boolean hasObject"+i+"= in.readBoolean();");
		            model.openBlock("if(hasObject"+i+") {");
		            model.add("this." + objInstance + " = (" + javaType +") in.readObject();");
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
     * Method to generate the source for the Response java class.
     * 
     * @param psDesc -
     *            Prepared statement Descriptor object
     * @param packageName -
     *            Package Name to be used
     */
	private static void addPSWSSelectOneResponseClass(PreparedStmtDescriptor psDesc,
			String packageName) throws Exception {
		// Writes the single-row response wrapper and its Type. The Type's fields mirror the
		// result-set columns, and it adds a resultSetAvailable flag.
		String prepStmtName = psDesc.getJavaName();
		String className = prepStmtName + PS_SELECTONE_RESPONSE_TAG;
		OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(
				new File(mWorkingDir, className + ".java")),
            "UTF-8");
		JavaClassSourceBuilder model = new JavaClassSourceBuilder(osw);

		model.add("package " + packageName + ";");
		model.add("import com.cyvonor.connector.persistence.bpel.PersistableMessage;");
		model.add("import java.io.DataInputStream;");
		model.add("import java.io.DataOutputStream;");
		model.add("import java.io.ObjectInputStream;");
		model.add("import java.io.ObjectOutputStream;");
        model.add("import java.io.IOException;");
		model.add("import com.cyvonor.connector.logging.Logger;");
		model.add("import com.cyvonor.connector.logging.LogFactory;");
		model.openBlock("public class " + className
				+ " implements PersistableMessage {");

		model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.DB.Sqlserver.\" + getClass()"
				+ ".getName());");
		model.add("private " + prepStmtName + PS_SELECTONE_RESPONSE_TAG + "Type"
				+ " response;");

		model.openBlock("public " + className + "() {");

		model.add(" response = new " + prepStmtName + PS_SELECTONE_RESPONSE_TAG
				+ "Type();");

		model.closeBlock("}");

		// Empty body, so response stays null until setOutput.
		model.openBlock("public " + className + "( " + prepStmtName
				+ PS_SELECTONE_REQUEST_TAG + " request) {");
		model.add("//do something here later.");
		model.closeBlock("}");

		model.openBlock("public void setOutput(" + prepStmtName
				+ PS_SELECTONE_RESPONSE_TAG + "Type res){");
		model.add("this.response = res;");
		model.closeBlock("}");

		model.openBlock("public " + prepStmtName + PS_SELECTONE_RESPONSE_TAG
				+ "Type " + "getOutput() {");
		model.add("return this.response;");
		model.closeBlock("}");

		model.openBlock("public void persist(DataOutputStream dos) throws Exception { ");
		model.add("logger.debug(\"Trying to persist..: \" + getClass()"
				+ ".getName());");
		model.add("ObjectOutputStream out = new ObjectOutputStream(dos);");
		// The wrapper's data is whatever the Type writes; persist here has no null guard around
		// response.
		model.add("response.persist(out);");
		model.add("out.close();");
		model.add("logger.debug(\"Successfully persisted..: \" + getClass()"
				+ ".getName());");
		model.closeBlock("}");

		model.openBlock("public void restore(DataInputStream dis) throws Exception { ");
		model.add("logger.debug(\"Trying to restore..: \" + getClass()"
				+ ".getName());");
		model.add("ObjectInputStream in = new ObjectInputStream(dis);");
		model.add("response.restore(in);");
		model.add("in.close();");
		model.add("logger.debug(\"Successfully restored..: \" + getClass()"
				+ ".getName());");
		model.closeBlock("}");

		model.closeBlock("}");

		model.persist();
		model.close();

		className = prepStmtName + PS_SELECTONE_RESPONSE_TAG + "Type";
		osw = new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir,
				className + ".java")), "UTF-8");
		model = new JavaClassSourceBuilder(osw);
		model.add("package " + packageName + ";");

		model.add("import java.util.Map;");
		model.add("import java.io.ObjectInputStream;");
		model.add("import java.io.ObjectOutputStream;");
		model.add("import java.io.IOException;");
		model.add("import com.cyvonor.connector.logging.Logger;");
		model.add("import com.cyvonor.connector.logging.LogFactory;");

		model.openBlock("public class " + className + " {");
		model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.DB.Sqlserver.\" + getClass()"
				+ ".getName());");
		model.openBlock("public " + className + "() {");
		model.closeBlock("}");

		// Column members come first, then the resultSetAvailable field and its lowercase
		// accessors.
		addPSWSResultSet(psDesc, model);
        model.add("private boolean resultSetAvailable;");
		model.openBlock("public void setresultSetAvailable(boolean resultSet) {");
		model.add("resultSetAvailable = resultSet;");
		model.closeBlock("}");

		model.openBlock("public boolean getresultSetAvailable() { ");
		model.add("return resultSetAvailable;");
		model.closeBlock("}");
        
        model.openBlock("public void persist(java.io.ObjectOutputStream out) throws IOException {");

		PreparedStmtResultSetDescriptor psResultSetDesc = psDesc
				.getPSResultSetDesc();
		if (psResultSetDesc != null) {
			ArrayList resultSetColumns = psResultSetDesc.getColumns();
			for (int i = 0; i < resultSetColumns.size(); i++) {
				ColumnDescriptor cDesc = (ColumnDescriptor) resultSetColumns
						.get(i);
				String objName = cDesc.getJavaName();
				String objInstance = "_"+objName;
				model.add("out.writeBoolean("+"this."+objInstance+"_isSet);"); 
                // resultSetAvailable is written inside the column loop, once per column right
                // after that column's flag. A statement with three columns stores it three times,
                // and one with no columns or no descriptor stores it not at all. restore reads it
                // back at the same positions.
                model.add("out.writeBoolean(resultSetAvailable);");
				String javaType = BPELDataTypeUtil.getBPELJavaTypeName(cDesc.getJavaType());
				if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
					if(javaType.equalsIgnoreCase("boolean")) model.add("out.writeBoolean("
							+ objInstance + ");");
					else if(javaType.equalsIgnoreCase("byte")) model.add("out.writeByte("
							+ objInstance + ");");
					else if(javaType.equalsIgnoreCase("double")) model.add("out.writeDouble("
							+ objInstance + ");");
					else if(javaType.equalsIgnoreCase("float")) model.add("out.writeFloat("
							+ objInstance + ");");
					else if(javaType.equalsIgnoreCase("int")) model.add("out.writeInt("
							+ objInstance + ");");
					else if(javaType.equalsIgnoreCase("long")) model.add("out.writeLong("
							+ objInstance + ");");
					else if(javaType.equalsIgnoreCase("short")) model.add("out.writeShort("
							+ objInstance + ");");
				} else {
				    model.openBlock("if("+ objInstance + " != null) {");
                    model.add("out.writeBoolean(true);");
				    model.add("out.writeObject(" + objInstance + ");");
                    model.add("} else {");
                    model.add("out.writeBoolean(false);");
                    model.closeBlock("}");
				}
			}
		}

		model.closeBlock("}");

		model.openBlock("public void restore(java.io.ObjectInputStream in)"
				+ "throws IOException, ClassNotFoundException {");
		if (psResultSetDesc != null) {
			ArrayList resultSetColumns = psResultSetDesc.getColumns();
			for (int i = 0; i < resultSetColumns.size(); i++) {
				ColumnDescriptor cDesc = (ColumnDescriptor) resultSetColumns
						.get(i);
				String javaType = BPELDataTypeUtil
						.getBPELJavaTypeName(cDesc.getJavaType());
				String objName = cDesc.getJavaName();
				String objInstance = "_"+objName;
				model.add("this." + objInstance + "_isSet =  in.readBoolean();");
                // This read matches the per-column write in persist; each read overwrites the
                // field, so its final value is the copy stored with the last column.
                model.add("this.resultSetAvailable = in.readBoolean();");
				if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
					if(javaType.equalsIgnoreCase("boolean")) model.add("this." + objInstance + 
					    " = in.readBoolean();");
					else if(javaType.equalsIgnoreCase("byte")) model.add("this." + objInstance + 
					    " = in.readByte();");
					else if(javaType.equalsIgnoreCase("double")) model.add("this." + objInstance + 
					    " = in.readDouble();");
					else if(javaType.equalsIgnoreCase("float")) model.add("this." + objInstance + 
					    " = in.readFloat();");
					else if(javaType.equalsIgnoreCase("int")) model.add("this." + objInstance + 
					    " = in.readInt();");
					else if(javaType.equalsIgnoreCase("long")) model.add("this." + objInstance + 
					    " = in.readLong();");
					else if(javaType.equalsIgnoreCase("short")) model.add("this." + objInstance + 
					    " = in.readShort();");	        
				} else {
		            // The index suffix keeps each column's local distinct within the one restore
		            // method.
		            model.add("boolean hasObject"+i+"= in.readBoolean();");
		            model.openBlock("if(hasObject"+i+") {");
		            model.add("this." + objInstance + " = (" + javaType +") in.readObject();");
		            model.add(" }else { ");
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
     * Method to generate the source for the Insert Response java class.
     * 
     * @param psDesc -
     *            Prepared statement Descriptor object
     * @param packageName -
     *            Package Name to be used
     */
	private static void addPSWSInsertResponseClass(PreparedStmtDescriptor psDesc,
			String packageName) throws Exception {
		// Writes the insert response wrapper and a Type holding a single boolean status. This
		// persist, unlike the other response wrappers', guards against a null response.
		String prepStmtName = psDesc.getJavaName();
		String className = prepStmtName + PS_INSERT_RESPONSE_TAG;
		OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(
				new File(mWorkingDir, className + ".java")),
            "UTF-8");
		JavaClassSourceBuilder model = new JavaClassSourceBuilder(osw);

		model.add("package " + packageName + ";");
		model.add("import com.cyvonor.connector.persistence.bpel.PersistableMessage;");
		model.add("import java.io.DataInputStream;");
		model.add("import java.io.DataOutputStream;");
		model.add("import java.io.ObjectInputStream;");
		model.add("import java.io.ObjectOutputStream;");
		model.add("import com.cyvonor.connector.logging.Logger;");
		model.add("import com.cyvonor.connector.logging.LogFactory;");
		model.openBlock("public class " + className
				+ " implements PersistableMessage {");

		model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.DB.Sqlserver.\" + getClass()"
				+ ".getName());");
		model.add("private " + prepStmtName + PS_INSERT_RESPONSE_TAG + "Type"
				+ " response;");

		model.openBlock("public " + className + "() {");

		model.add(" response = new " + prepStmtName + PS_INSERT_RESPONSE_TAG
				+ "Type();");

		model.closeBlock("}");

		// Empty body apart from an emitted comment, so a wrapper built this way has a null
		// response, which persist below handles.
		model.openBlock("public " + className + "( " + prepStmtName
				+ PS_INSERT_REQUEST_TAG + " request) {");
		model.add("//do something here later.");
		model.closeBlock("}");

		model.openBlock("public void setOutput(" + prepStmtName
				+ PS_INSERT_RESPONSE_TAG + "Type res){");
		model.add("this.response = res;");
		model.closeBlock("}");

		model.openBlock("public " + prepStmtName + PS_INSERT_RESPONSE_TAG
				+ "Type " + "getOutput() {");
		model.add("return this.response;");
		model.closeBlock("}");

		model.openBlock("public void persist(DataOutputStream dos) throws Exception { ");
		model.add("logger.debug(\"Trying to persist..: \" + getClass()"
				+ ".getName());");
		model.add("ObjectOutputStream out = new ObjectOutputStream(dos);");
        // A leading boolean marks whether a response exists, so a wrapper whose response is null
        // still persists one false value; restore then sets response to null.
        model.openBlock("if(response != null) {");
        model.add("out.writeBoolean(true);");
		model.add("this.response.persist(out);");
        model.add("} else {");
        model.add("out.writeBoolean(false);");
        model.closeBlock("}");
		model.add("out.close();");
		model.add("logger.debug(\"Successfully persisted..: \" + getClass()"
				+ ".getName());");
		model.closeBlock("}");

		model.openBlock("public void restore(DataInputStream dis) throws Exception { ");
		model.add("logger.debug(\"Trying to restore..: \" + getClass()"
				+ ".getName());");
		model.add("ObjectInputStream in = new ObjectInputStream(dis);");
        model.add("boolean hasObject = in.readBoolean();");
        model.openBlock("if(hasObject) {");
        // restore creates a fresh Type before reading into it, replacing whatever response held.
        model.add("response = new " + prepStmtName + PS_INSERT_RESPONSE_TAG + "Type();");
        model.add("this.response.restore(in);");
        model.add(" } else {");
        model.add("this.response = null;");
        model.closeBlock("}");
		model.add("in.close();");
		model.add("logger.debug(\"Successfully restored..: \" + getClass()"
				+ ".getName());");
		model.closeBlock("}");

		model.closeBlock("}");

		model.persist();
		model.close();

		className = prepStmtName + PS_INSERT_RESPONSE_TAG + "Type";
		osw = new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir,
				className + ".java")), "UTF-8");
		model = new JavaClassSourceBuilder(osw);
		model.add("package " + packageName + ";");
		model.add("import java.io.IOException;");
		model.add("import java.io.ObjectOutputStream;");
		model.add("import java.io.ObjectInputStream;");

		model.openBlock("public class " + className + "{");

		// status starts false in the constructor and takes one boolean in the stream.
		model.add("boolean status;");
		
		model.openBlock("public " + className + "() {");
		model.add("status = false;");
		model.closeBlock("}");

		model.openBlock("public void setstatus(boolean status){");
		model.add("this.status = status;");
		model.closeBlock("}");

		model.openBlock("public boolean getstatus(){");
		model.add("return this.status;");
		model.closeBlock("}");

		model.openBlock("public void persist(java.io.ObjectOutputStream out) throws IOException {");
		model.add("out.writeBoolean(this.status);");
		model.closeBlock("}");

		model.openBlock("public void restore(java.io.ObjectInputStream in)"
				+ "throws IOException, ClassNotFoundException {");
		model.add("this.status = in.readBoolean();");
		model.closeBlock("}");
		model.closeBlock("}");
		model.persist();
		model.close();
	}    
    
    /**
     * Emits, for each statement parameter, a private field of the BPEL-mapped type, an isSet flag
     * starting false, a getter, a setter and an isSet query. The setter stores the value, puts a
     * two-element list under "set" plus the Java name in operations, and then sets the flag; any
     * exception is logged and rethrown. The host class must already declare operations and logger,
     * since the emitted code uses both. A null parameter list emits nothing.
     */
    private static void addPSWSParams(PreparedStmtDescriptor psDesc,
			JavaClassSourceBuilder model) {
		ArrayList params = psDesc.getParameters();
		if (params != null) {
			for (int i = 0; i < psDesc.getNumParameters(); i++) {
				ParameterDescriptor paramDesc = (ParameterDescriptor) params
						.get(i);
				String objName = paramDesc.getJavaName();
				String javaType = BPELDataTypeUtil.getBPELJavaTypeName(paramDesc.getJavaType());
				String objInstance = "_"+objName;
				// Field names get a leading underscore: parameter EmpId becomes _EmpId with flag
				// _EmpId_isSet and accessors getEmpId, setEmpId and EmpId_isSet.
				model.add("private " + javaType + " " + objInstance + ";");
				model.add("private boolean " + objInstance + "_isSet = false;");
				model.openBlock("public " + javaType + " get" + objName
						+ "() {");
				model.add("return " + objInstance + ";");
				model.closeBlock("}");
				model.openBlock("public void set" + objName + "(" + javaType
						+ " value) throws Exception {");
				model.openBlock("try {");
				model.add(objInstance + " = value;");
				model.add("java.util.ArrayList list" + objName + " = new java"
						+ ".util.ArrayList();");
                // Primitive values are boxed into the wrapper type JDBCDataTypeUtil names and
                // paired with Object.class. Objects go in unchanged, paired with the class of the
                // descriptor's own Java type rather than the mapped one.
                if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
                    model.add("list" + objName + ".add(new " 
                       + JDBCDataTypeUtil.getJDBCObjectTypeName(javaType) 
                       + "(value));");
                    model.add("list" + objName + ".add(Object.class);");
                } else {
                    model.add("list" + objName + ".add(value);");
                    model.add("list" + objName + ".add(" + paramDesc.getJavaType()
                    + ".class);");
                }
				model.add("operations.put(\"set" + objName + "\",list" + objName
						+ ");");
				// The flag is set only after the operations entry is stored. If an earlier step
				// throws, the flag keeps its old value while the field already holds the new one.
				model.add(objInstance + "_isSet = true;");
				model.add("} catch (Exception e) {");
				model.add("logger.error(e.getMessage(), e);");
				model.add("throw e;");
				model.closeBlock("}");
				model.closeBlock("}");
				model.openBlock("public boolean " + objName + "_isSet() {");
				model.add("return " + objInstance + "_isSet;");
				model.closeBlock("}");
			}
		}
	}
	
	/**
	 * Writes the select-one request wrapper and Type. Fields and stream layout are the same as for
	 * the update request; only the class names and the operationType literal PS_SELECT_ONE differ.
	 */
	private static void addPSWSSelectOneRequestClass(PreparedStmtDescriptor psDesc,
			String packageName, String otdName) throws Exception {
		String prepStmtName = psDesc.getJavaName();
		String className = prepStmtName + PS_SELECTONE_REQUEST_TAG;
		OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(
				new File(mWorkingDir, className + ".java")),
            "UTF-8");
		JavaClassSourceBuilder model = new JavaClassSourceBuilder(osw);

		model.add("package " + packageName + ";");
		model.add("import com.cyvonor.connector.appconn.db.*;");
		model.add("import java.util.Hashtable;");
		model.add("import com.cyvonor.connector.persistence.bpel.PersistableMessage;");
		model.add("import java.io.DataInputStream;");
		model.add("import java.io.DataOutputStream;");
		model.add("import java.io.ObjectInputStream;");
		model.add("import java.io.ObjectOutputStream;");
		model.add("import com.cyvonor.connector.logging.Logger;");
		model.add("import com.cyvonor.connector.logging.LogFactory;");
		model.openBlock("public class " + className
				+ " implements PersistableMessage {");

		model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.DB.Sqlserver.\" + getClass()"
				+ ".getName());");
		model.add("private " + prepStmtName + PS_SELECTONE_REQUEST_TAG + "Type"
				+ " request;");
		model.add("private String otd_name;");
		model.add("private String namespace = \"\";");
		model.add("private " + otdName + " otdInstance;");
		model.add("private Hashtable operations;");
		model.add("private String packageName;");
		model.add("private String operationType = \"" + PS_SELECTONE_OPERATION_TYPE + "\";");
		model.add("private String psName = \"" + prepStmtName + "\";");

		model.openBlock("public " + className + "() {");
		model.add("this.otd_name = \"" + packageName + "." + otdName + "\";");
		model.add("operations = new Hashtable();");
		model.add("request = new " + prepStmtName + PS_SELECTONE_REQUEST_TAG
                + "Type(this.otd_name);");
		model.add("this.packageName = \"" + packageName + "\";");		
		model.closeBlock("}");
		// The one-argument constructor takes the OTD name from the caller and passes it to the
		// Type; packageName stays the literal from generation.
		model.openBlock("public " + className + "(String otd_name) {");
		model.add("this.otd_name = otd_name;");
		model.add("request = new " + prepStmtName + PS_SELECTONE_REQUEST_TAG
                + "Type(otd_name);");
		model.add("this.packageName = \"" + packageName + "\";");	
		model.add("operations = new Hashtable();");	
		model.closeBlock("}");
		
		model.openBlock("public String getOtdName(){");
		model.add("return this.otd_name;");
		model.closeBlock("}");

		model.openBlock("public String getNamespace(){");
		model.add("return this.namespace;");
		model.closeBlock("}");

		model.openBlock("public void setNamespace(String name) {");
		model.add("this.namespace = name;");
		model.closeBlock("}");

		model.openBlock("public String getPackageName() {");
		model.add("return this.packageName;");
		model.closeBlock("}");
		
		model.openBlock("public void setInput(" + prepStmtName
				+ PS_SELECTONE_REQUEST_TAG + "Type req){");
		model.add("this.request = req;");
		model.closeBlock("}");

		// getInput returns the wrapper itself, typed as the generated request class.
		model.openBlock("public " + prepStmtName + PS_SELECTONE_REQUEST_TAG
				+ " getInput() {");
		model.add("return this;");
		model.closeBlock("}");

		model.openBlock("public " + prepStmtName + PS_SELECTONE_REQUEST_TAG
				+ "Type " + "get" + prepStmtName + PS_SELECTONE_REQUEST_TAG
				+ "Type (){");
		model.add("return request;");
		model.closeBlock("}");

		model.openBlock("public void set" + prepStmtName
				+ PS_SELECTONE_REQUEST_TAG + "Type (" + prepStmtName
				+ PS_SELECTONE_REQUEST_TAG + "Type request" + "){");
		model.add("this.request = request;");
		model.closeBlock("}");

        model.openBlock("public void setOtd( "+otdName+" otdInstance) {");
        model.add("this.otdInstance = otdInstance;");
        model.closeBlock("}");
        
        model.openBlock("public "+otdName+" getOtd() {");
        model.add("return this.otdInstance;");
        model.closeBlock("}");
        
        model.openBlock("public Hashtable getOperations() {");
        model.add("return this.operations;");
        model.closeBlock("}");

        model.openBlock("public String getOperationType() {");
        model.add("return operationType;");
        model.closeBlock("}");
        
        model.openBlock("public String getPrepStmtName() {");
        model.add("return this.psName;");
        model.closeBlock("}");

		//persist methods
		addPSWSParams(psDesc, model);
		// Stream layout: three UTF strings, then a flag and value for each parameter, with a
		// presence boolean before any object.
		model.openBlock("public void persist(DataOutputStream dos) throws Exception { ");
		model.add("logger.debug(\"Trying to persist..: \" + getClass()"
				+ ".getName());");
		model.add("ObjectOutputStream out = new ObjectOutputStream(dos);");
		model.add("out.writeUTF(otd_name);");
		model.add("out.writeUTF(namespace);");
		model.add("out.writeUTF(packageName);");
		ArrayList params = psDesc.getParameters();
		for (int i = 0; i < psDesc.getNumParameters(); i++) {
			ParameterDescriptor paramDesc = (ParameterDescriptor) params.get(i);
			String objName = paramDesc.getJavaName();
			String javaType = paramDesc.getJavaType();
			String objInstance = "_"+objName;
			model.add("out.writeBoolean(" + objInstance + "_isSet);");
			if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
				if(javaType.equalsIgnoreCase("boolean")) model.add("out.writeBoolean("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("byte")) model.add("out.writeByte("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("double")) model.add("out.writeDouble("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("float")) model.add("out.writeFloat("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("int")) model.add("out.writeInt("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("long")) model.add("out.writeLong("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("short")) model.add("out.writeShort("
						+ objInstance + ");");
			} else {
			    model.openBlock("if("+ objInstance + " != null) {");
                model.add("out.writeBoolean(true);");
			    model.add("out.writeObject(" + objInstance + ");");
                model.add("} else {");
                model.add("out.writeBoolean(false);");
                model.closeBlock("}");
			}
		}
		model.add("out.close();");
		model.add("logger.debug(\"Successfully persisted..: \" + getClass()"
				+ ".getName());");
		model.closeBlock("}");

		model.openBlock("public void restore(DataInputStream dis) throws Exception { ");
		model.add("logger.debug(\"Trying to restore..: \" + getClass()"
				+ ".getName());");
		model.add("ObjectInputStream in = new ObjectInputStream(dis);");
		model.add("this.otd_name = in.readUTF();");
		model.add("this.namespace = in.readUTF();");
		model.add("this.packageName = in.readUTF();");
		// operations starts empty and is refilled only from parameters stored as set.
		model.add("this.operations = new Hashtable();");
		for (int i = 0; i < psDesc.getNumParameters(); i++) {
			ParameterDescriptor paramDesc = (ParameterDescriptor) params.get(i);
			String objName = paramDesc.getJavaName();			
			String objInstance = "_"+objName;
			model.add("this." + objInstance + "_isSet = in.readBoolean();");
			String javaType = BPELDataTypeUtil.getBPELJavaTypeName(paramDesc.getJavaType());
			if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
				if(javaType.equalsIgnoreCase("boolean")) model.add("this." + objInstance + 
				    " = in.readBoolean();");
				else if(javaType.equalsIgnoreCase("byte")) model.add("this." + objInstance + 
				    " = in.readByte();");
				else if(javaType.equalsIgnoreCase("double")) model.add("this." + objInstance + 
				    " = in.readDouble();");
				else if(javaType.equalsIgnoreCase("float")) model.add("this." + objInstance + 
				    " = in.readFloat();");
				else if(javaType.equalsIgnoreCase("int")) model.add("this." + objInstance + 
				    " = in.readInt();");
				else if(javaType.equalsIgnoreCase("long")) model.add("this." + objInstance + 
				    " = in.readLong();");
				else if(javaType.equalsIgnoreCase("short")) model.add("this." + objInstance + 
				    " = in.readShort();");		
			} else {
			    model.add("boolean hasObject"+i+"= in.readBoolean();");
			    model.openBlock("if(hasObject"+i+") {");
			    model.add("this." + objInstance + " = (" + javaType +") in.readObject();");
			    model.add(" } else { ");
			    model.add("this." + objInstance + " = null;");
			    model.closeBlock("}");
			}
			// Stored-as-set parameters get their "set" plus name entry back, in the same
			// two-element shape the setter builds.
			model.openBlock("if(this." + objInstance + "_isSet) {");               
			model.add("java.util.List al" + objName + "= new java.util.ArrayList();");
            if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
			    model.add("al" + objName + ".add(new "+ 
			    	JDBCDataTypeUtil.getJDBCObjectTypeName(javaType) + "(" 
			        + objInstance + "));");
			    model.add("al" + objName + ".add(Object.class);");
			} else {
                model.add("al" + objName + ".add(" + objInstance + ");");
                model.add("al" + objName + ".add(" + paramDesc.getJavaType() +
                    ".class);");
			}
			model.add("operations.put(\"set" + objName + "\", al" + objName + ");");
		    model.closeBlock("}");
		}
		model.add("in.close();");
		model.add("logger.debug(\"Successfully restored..: \" + getClass()"
				+ ".getName());");
		model.closeBlock("}");
		
		model.closeBlock("}");
		model.persist();
		model.close();

		// The select-one request Type holds only the public otd_name, which the one-argument
		// constructor assigns.
		className = prepStmtName + PS_SELECTONE_REQUEST_TAG + "Type";
		osw = new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir,
				className + ".java")), "UTF-8");
		model = new JavaClassSourceBuilder(osw);
		model.add("package " + packageName + ";");
		model.add("import java.io.DataInputStream;");
		model.add("import java.io.DataOutputStream;");

		model.openBlock("public class " + className + " {");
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
	 * Emits, for each result column, a protected field of the BPEL-mapped type, an isSet flag
	 * starting false, a getter, a setter that stores the value and sets the flag, and an isSet
	 * query. These setters touch no operations table, so the host only needs a logger field. A
	 * null result-set descriptor emits nothing.
	 */
	private static void addPSWSResultSet(PreparedStmtDescriptor psDesc,
			JavaClassSourceBuilder model) {
		PreparedStmtResultSetDescriptor psResultSetDesc = psDesc
				.getPSResultSetDesc();
		if (psResultSetDesc != null) {
			ArrayList resultSetColumns = psResultSetDesc.getColumns();
			for (int i = 0; i < resultSetColumns.size(); i++) {
				ColumnDescriptor cDesc = (ColumnDescriptor) resultSetColumns
						.get(i);
				String javaType = BPELDataTypeUtil
						.getBPELJavaTypeName(cDesc.getJavaType());
				String objName = cDesc.getJavaName();
				String objInstance = "_"+objName;
				// Column fields are protected, unlike the private parameter fields, and take a
				// leading underscore, so column Salary gives _Salary and _Salary_isSet.
				model.add("protected " + javaType + " " + objInstance + ";");
				model.add("protected boolean " + objInstance + "_isSet = false;");
				model.openBlock("public " + javaType + " get" + objName
						+ "() {");
				model.add("return " + objInstance + ";");
				model.closeBlock("}");
				model.openBlock("public void set" + objName + "(" + javaType
						+ " value) throws Exception {");
				model.openBlock("try {");
				model.add(objInstance + " = value;");
				model.add(objInstance + "_isSet = true;");
				model.add("} catch (Exception e) {");
				model.add("logger.error(e.getMessage(), e);");
				model.add("throw e;");
				model.closeBlock("}");
				model.closeBlock("}");
				model.openBlock("public boolean " + objName + "_isSet() {");
				model.add("return " + objInstance + "_isSet;");
				model.closeBlock("}");
			}
		}
	}


	/**
	 * Writes the insert request wrapper and Type. Fields and stream layout are the same as for the
	 * update request; only the class names and the operationType literal PS_INSERT differ.
	 */
	private static void addPSWSInsertRequestClass(PreparedStmtDescriptor psDesc,
			String packageName, String otdName) throws Exception {
		String prepStmtName = psDesc.getJavaName();
		String className = prepStmtName + PS_INSERT_REQUEST_TAG;
		OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(
				new File(mWorkingDir, className + ".java")),
            "UTF-8");
		JavaClassSourceBuilder model = new JavaClassSourceBuilder(osw);

		model.add("package " + packageName + ";");
		model.add("import com.cyvonor.connector.appconn.db.*;");
		model.add("import java.util.Hashtable;");
		model.add("import com.cyvonor.connector.persistence.bpel.PersistableMessage;");
		model.add("import java.io.DataInputStream;");
		model.add("import java.io.DataOutputStream;");
		model.add("import java.io.ObjectInputStream;");
		model.add("import java.io.ObjectOutputStream;");
		model.add("import com.cyvonor.connector.logging.Logger;");
		model.add("import com.cyvonor.connector.logging.LogFactory;");
		model.openBlock("public class " + className
				+ " implements PersistableMessage {");

		model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.DB.Sqlserver.\" + getClass()"
				+ ".getName());");
		model.add("private " + prepStmtName + PS_INSERT_REQUEST_TAG + "Type"
				+ " request;");
		model.add("private String otd_name;");
		model.add("private String namespace = \"\";");
		model.add("private " + otdName + " otdInstance;");
		model.add("private Hashtable operations;");
		model.add("private String packageName;");
		model.add("private String operationType = \"" + PS_INSERT_OPERATION_TYPE + "\";");
		model.add("private String psName = \"" + prepStmtName + "\";");

		model.openBlock("public " + className + "() {");
		// Default OTD name is the generation package and OTD joined by a dot, as in the other
		// requests.
		model.add("this.otd_name = \"" + packageName + "." + otdName + "\";");
		model.add("operations = new Hashtable();");
		model.add("request = new " + prepStmtName + PS_INSERT_REQUEST_TAG
                + "Type(this.otd_name);");
		model.add("this.packageName = \"" + packageName + "\";");
		model.closeBlock("}");

        model.openBlock("public " + className + "(String otd_name) {");
        model.add("this.otd_name = otd_name;");
        model.add("request = new " + prepStmtName + PS_INSERT_REQUEST_TAG
                + "Type(otd_name);");
        model.add("this.packageName = \"" + packageName + "\";");
        model.add("operations = new Hashtable();");
        model.closeBlock("}");
		model.openBlock("public String getOtdName(){");
		model.add("return this.otd_name;");
		model.closeBlock("}");

		model.openBlock("public String getNamespace(){");
		model.add("return this.namespace;");
		model.closeBlock("}");

		model.openBlock("public void setNamespace(String name) {");
		model.add("this.namespace = name;");
		model.closeBlock("}");

		model.openBlock("public String getPackageName() {");
		model.add("return this.packageName;");
		model.closeBlock("}");

		model.openBlock("public void setInput(" + prepStmtName
				+ PS_INSERT_REQUEST_TAG + "Type req){");
		model.add("this.request = req;");
		model.closeBlock("}");

		model.openBlock("public " + prepStmtName + PS_INSERT_REQUEST_TAG
				+ " getInput() {");
		model.add("return this;");
		model.closeBlock("}");

		model.openBlock("public " + prepStmtName + PS_INSERT_REQUEST_TAG
				+ "Type " + "get" + prepStmtName + PS_INSERT_REQUEST_TAG
				+ "Type (){");
		model.add("return request;");
		model.closeBlock("}");

		model.openBlock("public void set" + prepStmtName
				+ PS_INSERT_REQUEST_TAG + "Type (" + prepStmtName
				+ PS_INSERT_REQUEST_TAG + "Type request" + "){");
		model.add("this.request = request;");
		model.closeBlock("}");

        model.openBlock("public void setOtd( "+otdName+" otdInstance) {");
        model.add("this.otdInstance = otdInstance;");
        model.closeBlock("}");
        
        model.openBlock("public "+otdName+" getOtd() {");
        model.add("return this.otdInstance;");
        model.closeBlock("}");
        
        model.openBlock("public Hashtable getOperations() {");
        model.add("return this.operations;");
        model.closeBlock("}");
        
        model.openBlock("public String getOperationType() {");
        model.add("return operationType;");
        model.closeBlock("}");
        
        model.openBlock("public String getPrepStmtName() {");
        model.add("return this.psName;");
        model.closeBlock("}");

		//persist methods
		addPSWSParams(psDesc, model);
		// persist writes the three header strings, then a flag and a value for each parameter;
		// restore mirrors this order.
		model.openBlock("public void persist(DataOutputStream dos) throws Exception { ");
		model.add("logger.debug(\"Trying to persist..: \" + getClass()"
				+ ".getName());");
		model.add("ObjectOutputStream out = new ObjectOutputStream(dos);");
		model.add("out.writeUTF(otd_name);");
		model.add("out.writeUTF(namespace);");
		model.add("out.writeUTF(packageName);");

        ArrayList params = psDesc.getParameters();
		for (int i = 0; i < psDesc.getNumParameters(); i++) {
			ParameterDescriptor paramDesc = (ParameterDescriptor) params.get(i);
			String objName = paramDesc.getJavaName();
			String objInstance = "_"+objName;
			String javaType = paramDesc.getJavaType();
			model.add("out.writeBoolean(" + objInstance + "_isSet);");			
			if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
				if(javaType.equalsIgnoreCase("boolean")) model.add("out.writeBoolean("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("byte")) model.add("out.writeByte("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("double")) model.add("out.writeDouble("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("float")) model.add("out.writeFloat("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("int")) model.add("out.writeInt("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("long")) model.add("out.writeLong("
						+ objInstance + ");");
				else if(javaType.equalsIgnoreCase("short")) model.add("out.writeShort("
						+ objInstance + ");");
			} else {
			    // A null object writes only a false presence boolean, so restore sets the field to
			    // null without calling readObject.
			    model.openBlock("if("+ objInstance + " != null) {");
                model.add("out.writeBoolean(true);");
			    model.add("out.writeObject(" + objInstance + ");");
                model.add("} else {");
                model.add("out.writeBoolean(false);");
                model.closeBlock("}");
			}
		}
		model.add("out.close();");
		model.add("logger.debug(\"Successfully persisted..: \" + getClass()"
				+ ".getName());");
		model.closeBlock("}");

		model.openBlock("public void restore(DataInputStream dis) throws Exception { ");
		model.add("logger.debug(\"Trying to restore..: \" + getClass()"
				+ ".getName());");
		model.add("ObjectInputStream in = new ObjectInputStream(dis);");
		model.add("this.otd_name = in.readUTF();");
		model.add("this.namespace = in.readUTF();");
		model.add("this.packageName = in.readUTF();");
		// operations is rebuilt from the restored flags, not read from the stream.
		model.add("this.operations = new Hashtable();");
		for (int i = 0; i < psDesc.getNumParameters(); i++) {
			ParameterDescriptor paramDesc = (ParameterDescriptor) params.get(i);
			String objName = paramDesc.getJavaName();
			String objInstance = "_"+objName;
			model.add("this." + objInstance + "_isSet = in.readBoolean();");
			String javaType = BPELDataTypeUtil.getBPELJavaTypeName(paramDesc	
					.getJavaType());
			if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
				if(javaType.equalsIgnoreCase("boolean")) model.add("this." + objInstance + 
				    " = in.readBoolean();");
				else if(javaType.equalsIgnoreCase("byte")) model.add("this." + objInstance + 
				    " = in.readByte();");
				else if(javaType.equalsIgnoreCase("double")) model.add("this." + objInstance + 
				    " = in.readDouble();");
				else if(javaType.equalsIgnoreCase("float")) model.add("this." + objInstance + 
				    " = in.readFloat();");
				else if(javaType.equalsIgnoreCase("int")) model.add("this." + objInstance + 
				    " = in.readInt();");
				else if(javaType.equalsIgnoreCase("long")) model.add("this." + objInstance + 
				    " = in.readLong();");
				else if(javaType.equalsIgnoreCase("short")) model.add("this." + objInstance + 
				    " = in.readShort();");	        
            } else {
                // The index suffix keeps each parameter's local distinct inside restore.
                model.add("boolean hasObject"+i+"= in.readBoolean();");
                model.openBlock("if(hasObject"+i+") {");
                model.add("this." + objInstance + " = (" + javaType +") in.readObject();");
                model.add(" } else { ");
                model.add("this." + objInstance + " = null;");
                model.closeBlock("}");
            }
			// Only parameters stored as set get an operations entry back.
			model.openBlock("if(this." + objInstance + "_isSet) {");               
			model.add("java.util.List al" + objName + "= new java.util.ArrayList();");
            if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
			    model.add("al" + objName + ".add(new "+ 
			    	JDBCDataTypeUtil.getJDBCObjectTypeName(javaType) + "(" 
			        + objInstance + "));");
			    model.add("al" + objName + ".add(Object.class);");
			} else {
                model.add("al" + objName + ".add(" + objInstance + ");");
                model.add("al" + objName + ".add(" + paramDesc.getJavaType() +
                    ".class);");
			}
			model.add("operations.put(\"set" + objName + "\", al" + objName + ");");
		    model.closeBlock("}");
		}
		model.add("in.close();");
		model.add("logger.debug(\"Successfully restored..: \" + getClass()"
				+ ".getName());");
		model.closeBlock("}");

		model.closeBlock("}");
		model.persist();
		model.close();

		// The insert request Type is the same otd_name holder as the other request Types.
		className = prepStmtName + PS_INSERT_REQUEST_TAG + "Type";
		osw = new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir,
				className + ".java")), "UTF-8");
		model = new JavaClassSourceBuilder(osw);
		model.add("package " + packageName + ";");

		model.openBlock("public class " + className + " {");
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
	 * Generates Java classes for the receiveOne only.
	 * 
	 * @param prepStmtName -
	 *            The prepared statement name
	 * @param packageName -
	 *            Package name for the Java classes
	 * @param psResultSetDesc -
	 *            PreparedStatement ResultSet descriptor object
	 */
	private static void addPrepStmtWSReceiveOneClasses(String prepStmtName,
			String packageName, PreparedStmtResultSetDescriptor psResultSetDesc)
			throws Exception {
		// Writes one class that is both a PersistableMessage and a DbMessage. Its setData copies
		// the first record of the map's "result" list into one field per column, and its persist
		// and restore store those fields without isSet flags.
		String className = prepStmtName + PS_RECEIVEONE_RESPONSE_TAG;
		OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(
				new File(mWorkingDir, className + ".java")),
            "UTF-8");
		JavaClassSourceBuilder model = new JavaClassSourceBuilder(osw);

		model.add("package " + packageName + ";");
		model.add("import java.util.ArrayList;");
		model.add("import com.cyvonor.connector.persistence.bpel.PersistableMessage;");
		model.add("import java.io.DataInputStream;");
		model.add("import java.io.DataOutputStream;");
		model.add("import java.io.ObjectInputStream;");
		model.add("import java.io.ObjectOutputStream;");
		model.add("import java.util.HashMap;");
		model.add("import java.util.Map;");
		model.add("import com.cyvonor.connector.appconn.db.DbMessage;");
		model.add("import com.cyvonor.connector.logging.Logger;");
		model.add("import com.cyvonor.connector.logging.LogFactory;");
        // The generated class calls BPELDataTypeUtil.convertFromJDBCValue at run time, so this
        // codegen package must be on its classpath.
        model.add("import com.cyvonor.sqlserver.codegen.BPELDataTypeUtil;");

		model.openBlock("public class " + className
				+ " implements PersistableMessage, DbMessage {");
		model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.DB.Sqlserver.\" + getClass()"
				+ ".getName());"); 
        // _data keeps the whole map passed to setData, and getData returns it.
        model.add("private HashMap _data;");

        model.openBlock("public void setData(HashMap data) {");
        model.openBlock("if(data !=null) {");
        model.add("this._data = data;");
        // setData expects data to hold an ArrayList under "result" whose first element is a
        // HashMap keyed by column name. Only element 0 is read, and an empty list makes get(0)
        // throw IndexOutOfBoundsException. A null data leaves every field unchanged.
        model.add("ArrayList records = (ArrayList) data.get(\"result\");");
        model.add("Map record = (HashMap) records.get(0);");
        if (psResultSetDesc != null) {
        	ArrayList resultSetColumns = psResultSetDesc.getColumns();
        	for (int i = 0; i < resultSetColumns.size(); i++) {
        		ColumnDescriptor cDesc = (ColumnDescriptor) resultSetColumns.get(i); 
        		String javaType = BPELDataTypeUtil.getBPELJavaTypeName(cDesc.getJavaType());
        		String objName = cDesc.getJavaName();
        		// Records are keyed by the column's SQL name from getName, while setters use the
        		// Java name: column EMP_ID with Java name EmpId becomes
        		// setEmpId(record.get("EMP_ID")) plus the conversion below.
        		String name = cDesc.getName();
        		model.add("logger.debug(\"Trying to set..: "+objName+"\");");
        		if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
        		    // A primitive column is cast to its wrapper and unboxed with the matching
        		    // Value method. For an int column this emits setEmpId(((W)
        		    // record.get("EMP_ID")).intValue()), W being the wrapper name JDBCDataTypeUtil
        		    // returns.
        		    model.add("set"+objName+"(((" + 
                        JDBCDataTypeUtil.getJDBCObjectTypeName(javaType) + 
                        ") record.get(\""+name+"\"))." + 
                        javaType+"Value());");
        		} else {
                    // Other columns pass through BPELDataTypeUtil.convertFromJDBCValue and are
                    // cast to the mapped type.
                    model.add("set"+objName+"((" + javaType +
                        ") BPELDataTypeUtil.convertFromJDBCValue(record.get(\""+
                            name+"\")));");
        		}
        	}
        }
        model.closeBlock("}//end if data!= null");
        model.closeBlock("}//end method");

		model.openBlock("public HashMap getData() {");
		model.add("return this._data;");
        model.closeBlock("}");
		// getOutput returns the object itself, as the request wrappers' getInput does.
		model.openBlock("public " + className + " getOutput() {");
		model.add("return this;");
        model.closeBlock("}");

        if ( psResultSetDesc != null) {
            ArrayList resultSetColumns = psResultSetDesc.getColumns();
            for (int i = 0; i < resultSetColumns.size(); i++) {
                ColumnDescriptor cDesc = (ColumnDescriptor) resultSetColumns.get(i);
                String objName = cDesc.getJavaName();
                String objInstance = "_"+objName;
                String javaType = BPELDataTypeUtil.getBPELJavaTypeName(cDesc.getJavaType());
                // Column fields here are private and carry no isSet flags, unlike those emitted by
                // addPSWSResultSet.
                model.add("private "+javaType+" "+objInstance+";");
                model.openBlock("public void set"+objName+"("+javaType+" "+objName+") {"); 			
                model.add("this."+objInstance+" = "+objName+";"); 
                model.closeBlock("} // set method");
                model.openBlock("public "+javaType+" get"+objName+"() {"); 			
                model.add("return this."+objInstance+";");
                model.closeBlock("}");
            }
        }

		model.openBlock("public void persist(DataOutputStream dos) throws Exception { ");
		model.add("logger.debug(\"Trying to persist..: \" + getClass()"
				+ ".getName());");
		model.add("ObjectOutputStream out = new ObjectOutputStream(dos);");
		if (psResultSetDesc != null) {
			ArrayList resultSetColumns = psResultSetDesc.getColumns();
			for (int i = 0; i < resultSetColumns.size(); i++) {
				ColumnDescriptor cDesc = (ColumnDescriptor) resultSetColumns.get(i); 
				String objName = cDesc.getJavaName();
				String objInstance = "_"+objName;
				String javaType = BPELDataTypeUtil.getBPELJavaTypeName(cDesc.getJavaType());
				// Each primitive column is written bare, with no flag before it; objects get a
				// presence boolean. For columns EmpId (int) and Name (String) the stream holds an
				// int, then a boolean and, when Name is non-null, the String.
				if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
                    if(javaType.equalsIgnoreCase("boolean")) model.add("out.writeBoolean("
                        + objInstance + ");");
                    else if(javaType.equalsIgnoreCase("byte")) model.add("out.writeByte("
                        + objInstance + ");");
                    else if(javaType.equalsIgnoreCase("double")) model.add("out.writeDouble("
                        + objInstance + ");");
                    else if(javaType.equalsIgnoreCase("float")) model.add("out.writeFloat("
                        + objInstance + ");");
                    else if(javaType.equalsIgnoreCase("int")) model.add("out.writeInt("
                        + objInstance + ");");
                    else if(javaType.equalsIgnoreCase("long")) model.add("out.writeLong("
                        + objInstance + ");");
                    else if(javaType.equalsIgnoreCase("short")) model.add("out.writeShort("
                        + objInstance + ");");
				} else {
				    model.openBlock("if("+ objInstance + " != null) {");
                    model.add("out.writeBoolean(true);");
				    model.add("out.writeObject(" + objInstance + ");");
                    model.add("} else {");
                    model.add("out.writeBoolean(false);");
                    model.closeBlock("}");
				}
			}
		}
		model.add("out.close();");
		model.add("logger.debug(\"Successfully persisted..: \" + getClass()"
				+ ".getName());");
		model.closeBlock("}");

		model.openBlock("public void restore(DataInputStream dis) throws Exception { ");
		model.add("logger.debug(\"Trying to restore..: \" + getClass()"
				+ ".getName());");
		model.add("ObjectInputStream in = new ObjectInputStream(dis);");
		// restore reads the columns in the same order, bare primitives first-to-last with presence
		// booleans before objects, matching persist.
		if (psResultSetDesc != null) {
			ArrayList resultSetColumns = psResultSetDesc.getColumns();
			for (int i = 0; i < resultSetColumns.size(); i++) {
				ColumnDescriptor cDesc = (ColumnDescriptor) resultSetColumns.get(i); 
				String objName = cDesc.getJavaName();
				String objInstance = "_"+objName;
				String javaType = BPELDataTypeUtil.getBPELJavaTypeName(cDesc.getJavaType());
				if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
                    if(javaType.equalsIgnoreCase("boolean")) model.add("this." + objInstance + " = in.readBoolean();");
                    else if(javaType.equalsIgnoreCase("byte")) model.add("this." + objInstance + " = in.readByte();");
                    else if(javaType.equalsIgnoreCase("double")) model.add("this." + objInstance + " = in.readDouble();");
                    else if(javaType.equalsIgnoreCase("float")) model.add("this." + objInstance + " = in.readFloat();");
                    else if(javaType.equalsIgnoreCase("int")) model.add("this." + objInstance + " = in.readInt();");
                    else if(javaType.equalsIgnoreCase("long")) model.add("this." + objInstance + " = in.readLong();");
                    else if(javaType.equalsIgnoreCase("short")) model.add("this." + objInstance + " = in.readShort();");		        
				} else {
		            model.add("boolean hasObject"+i+"= in.readBoolean();");
		            model.openBlock("if(hasObject"+i+") {");
		            model.add("this." + objInstance + " = (" + javaType +") in.readObject();");
		            model.add(" } else { ");
                    model.add("this." + objInstance + " = null;");
		            model.closeBlock("}");
				}
			}
		}
		model.add("in.close();");
		model.add("logger.debug(\"Successfully restored..: \" + getClass()"
				+ ".getName());");
		model.closeBlock("}");
		model.closeBlock("}//end of class");
		model.persist();
		model.close();
	}

	/**
	 * Creates the java classes for a prepared statement
	 * 
	 * @param mWorkingDir -
	 *            Output Directory
	 * @param packageName -
	 *            Package name for the java classes
	 * @param psDesc -
	 *            PreparedStmtDescriptor object
	 */
	public static void generate(File mWorkingDir, String packageName,
			PreparedStmtDescriptor psDesc, String otdName) throws Exception {
		// The static directory is set first because every add method below reads it.
		SqlserverPrepStmtWSClassGenerator.mWorkingDir = mWorkingDir;
		PreparedStmtResultSetDescriptor psResultSetDesc = psDesc.getPSResultSetDesc();
		String prepStmtName = psDesc.getJavaName();
		// Only the first whitespace-separated token of the trimmed text decides which classes are
		// written: "  select * from emp where id = ?" yields "select". The SQL text is expected to
		// contain at least one token, since firstTok stays null otherwise.
		String sqlText = psDesc.getSqlText().trim();
		StringTokenizer strTok = new StringTokenizer(sqlText);
		String firstTok = null;
		if (strTok.hasMoreElements()) {
			firstTok = (String) strTok.nextElement();
		}
		// Matching ignores case. A select writes the receive-one class plus select-one,
		// select-multiple and select-all requests and responses: fifteen files in all. Insert,
		// update and delete each write four files, and any other first word, such as exec, writes
		// none.
		if (firstTok.equalsIgnoreCase("Select")) {
			addPrepStmtWSReceiveOneClasses(prepStmtName, packageName,
					psResultSetDesc);


			addPrepStmtWSSelectOneReqRespClasses(packageName, psDesc, otdName);
			addPSWSSelectMultipleRequestClass(psDesc, packageName, otdName);
			addPSWSSelectMultipleResponseClass(psDesc, packageName);
			addPSWSSelectAllRequestClass(psDesc, packageName, otdName);
			addPSWSSelectAllResponseClass(psDesc, packageName);
        } else if (firstTok.equalsIgnoreCase("Insert")) {
                addPSWSInsertRequestClass(psDesc, packageName, otdName);
                addPSWSInsertResponseClass(psDesc, packageName);
		} else if (firstTok.equalsIgnoreCase("Update")) {
                addPSWSUpdateRequestClass(psDesc, packageName, otdName);
                addPSWSUpdateResponseClass(psDesc, packageName);
		} else if (firstTok.equalsIgnoreCase("Delete")) {
                addPSWSDeleteRequestClass(psDesc, packageName, otdName);
			addPSWSDeleteResponseClass(psDesc, packageName);
		}
	}

	private static boolean isTimestamp(final String jtype) {
		if (jtype != null && jtype.trim().equals("java.sql.Timestamp")) {
			return true;
		}

		return false;
	}

	private static boolean isTime(final String jtype) {
		if (jtype != null && jtype.trim().equals("java.sql.Time")) {
			return true;
		}

		return false;
	}
}
