/*
 * Writes the Java source files for one database table or view: request and response message
 * classes for select-one, select-multiple, select-all, insert, update and delete. generate first
 * stores the working directory, the table's qualified name and its Java name in static fields. It
 * then calls one request-and-response pair of generators per operation. The request generators
 * read those statics, so generate must run before them, and runs for two tables must not overlap.
 * Each generator opens a UTF-8 file named after its class, feeds lines to a JavaClassSourceBuilder
 * and closes it, while shared helpers emit per-column fields, a name map and matching persist and
 * restore code.
 */
package com.cyvonor.sqlserver.codegen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Class used to generate the Sqlserver Table ws java source.
 */
public class SqlserverTableWSClassGenerator {
    
        
    /**
     * These suffixes are appended to the table's Java name to form the generated class and file
     * names. For a Java name of Orders, this one yields OrdersSelectAllTableResponse. The response
     * generators then add Type or TypeList for the data holder classes, as in
     * OrdersSelectAllTableResponseTypeList. Each file is named after its class with .java added,
     * in the working directory.
     */
    private final static String  TABLE_SELECTALL_RESPONSE_TAG = "SelectAllTableResponse";
    private final static String  TABLE_SELECTONE_RESPONSE_TAG = "SelectOneTableResponse";
    private final static String  TABLE_SELECTMULTIPLE_RESPONSE_TAG = "SelectMultipleTableResponse";
    /**
     * Request suffixes name the generated request classes. The response wrappers also use them:
     * each wrapper declares a constructor that takes the matching request type, such as
     * OrdersSelectAllTableRequest.
     */
    private final static String  TABLE_SELECTALL_REQUEST_TAG = "SelectAllTableRequest";
    private final static String  TABLE_SELECTONE_REQUEST_TAG = "SelectOneTableRequest";
    private final static String  TABLE_SELECTMULTIPLE_REQUEST_TAG = "SelectMultipleTableRequest";
    /**
     * Insert, update and delete each have a request and a response suffix. These three groups are
     * generated only for objects whose type is present and not VIEW.
     */
    private final static String  TABLE_INSERT_REQUEST_TAG = "InsertTableRequest";
    private final static String  TABLE_INSERT_RESPONSE_TAG = "InsertTableResponse";
    private final static String  TABLE_UPDATE_REQUEST_TAG = "UpdateTableRequest";
    private final static String  TABLE_UPDATE_RESPONSE_TAG = "UpdateTableResponse";
    private final static String  TABLE_DELETE_REQUEST_TAG = "DeleteTableRequest";
    private final static String  TABLE_DELETE_RESPONSE_TAG = "DeleteTableResponse";
    
    /**
     * This is the output directory for every generated file. generate sets it and every generator
     * method reads it, so none of them may run before generate has been called.
     */
    private static File mWorkingDir;
    /**
     * This is a copy of generate's useFullTableName flag. Only generate reads it, passing it to
     * getObjectName to choose between the bare table name and a name qualified by schema and
     * catalog.
     */
    private static boolean useFullName;
    
    /**
     * This table name is baked into each generated request class as a string literal in its
     * constructors. It comes from getObjectName, so with the full-name flag it may carry schema
     * and catalog parts, as in dbo.Orders.
     */
    private static String tableName;
    /**
     * This is the table's Java name. generate sets it, and the request generators use it to build
     * class names and the tableJavaName literal. The response generators read the same value from
     * the descriptor instead.
     */
    private static String tableJavaName;
    
    
    /**
     * Each of these markers is emitted as the initial value of the operationType field in one
     * generated request class, and getOperationType returns it unchanged. Each of the six request
     * classes receives exactly one marker.
     */
    private static String TABLE_SELECTONE_OPERATION_TYPE = "TABLE_SELECT_ONE";
    private static String TABLE_SELECTMULTIPLE_OPERATION_TYPE = "TABLE_SELECT_MULTIPLE";
    private static String TABLE_SELECTALL_OPERATION_TYPE = "TABLE_SELECT_ALL";
    private static String TABLE_INSERT_OPERATION_TYPE = "TABLE_INSERT";
    private static String TABLE_UPDATE_OPERATION_TYPE = "TABLE_UPDATE";
    private static String TABLE_DELETE_OPERATION_TYPE = "TABLE_DELETE";
    
    /**
     * Generates the select-one request class and then its two response files. An IOException from
     * either step is wrapped in a plain Exception; any other exception passes through unchanged.
     */
    private static void addTableWSSelectOneReqRespClasses(String packageName, TableDescriptor tableDesc, String otdName ) throws Exception
    {
        try {
            // The request file is written before the response files. The response wrapper declares
            // a constructor taking this request type, so the generated sources compile only when
            // both are present.
            addTableWSSelectOneRequestClass(packageName,otdName);
            addTableWSSelectOneResponseClass(tableDesc, packageName);
        }catch(IOException ioe) {
            throw new Exception(ioe);
        }
    }
    
    /**
     * Emits the select-one request message. It carries the OTD name, package, table name and Java
     * name as literals fixed at generation time, plus an OTD instance, a namespace and an optional
     * where clause. Only the where clause goes through persist and restore; the other fields are
     * rebuilt by the constructors or set again by whoever uses the object.
     */
    private static void addTableWSSelectOneRequestClass(String packageName, String otdName) throws Exception {
        String className =  tableJavaName + TABLE_SELECTONE_REQUEST_TAG;
        // FileOutputStream replaces any existing file of the same name, so running generate again
        // for the same table overwrites the earlier output in the working directory.
        OutputStreamWriter osw =  new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir, className + ".java")), "UTF-8");
        JavaClassSourceBuilder model = new JavaClassSourceBuilder( osw );
        
        model.add( "package " + packageName + ";" );
        
        model.add("import com.cyvonor.connector.persistence.bpel.PersistableMessage;");
        model.add("import java.io.DataInputStream;");
        model.add("import java.io.DataOutputStream;");
        model.add("import java.io.ObjectInputStream;");
        model.add("import java.io.ObjectOutputStream;");
        model.add("import java.util.HashMap;");
        model.add("import com.cyvonor.connector.logging.Logger;");
        model.add("import com.cyvonor.connector.logging.LogFactory;");
        
        // define the class
        model.openBlock( "public class " + className + " implements PersistableMessage {");
        // Each generated class gets its own logger. Its category is the fixed prefix followed by
        // the generated class's runtime name, so log lines can be filtered per message class.
        model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.DB.Sqlserver.\" + getClass().getName());");
        model.add( "private String otd_name;" );
        model.add( "private String namespace;");
        model.add("private String tableName;");
        model.add("private String tableJavaName;");
        model.add("private HashMap columnNames = new HashMap();");
        // The OTD field is typed by otdName exactly as given, and no import is emitted for it.
        // otdName must therefore be a class name that resolves within packageName or is fully
        // qualified.
        model.add("private " + otdName + " otdInstance;");
        model.add("private String packageName;");
        model.add("private String whereClause;");
        // The operation marker is emitted as a string literal, so the generated class reports its
        // operation without any reference back to this generator.
        model.add("private String operationType = \"" + TABLE_SELECTONE_OPERATION_TYPE + "\";");
        
        model.openBlock( "public " + className + "() {" );
        // otd_name is the package name and the OTD name joined with a dot. For package pkg.gen and
        // OTD MyOtd, the generated line assigns pkg.gen.MyOtd.
        model.add( "this.otd_name = \"" + packageName+"." + otdName +"\";"  );
        model.add("this.packageName = \"" + packageName + "\";");
        // tableName and tableJavaName are copied verbatim between the quotes. The generated
        // literals hold exactly what getObjectName and the descriptor produced at generation time.
        model.add("this.tableName = \"" + tableName + "\";");
        model.add("this.tableJavaName = \"" + tableJavaName + "\";" );
        model.closeBlock("}" );
        
        // The one-argument constructor sets the same package and table literals as the no-argument
        // constructor.
        model.openBlock( "public " + className + "(String otd_name) {" );
        model.add("this.packageName = \"" + packageName + "\";");
        model.add("this.tableName  = \"" + tableName + "\";");
        model.add("this.tableJavaName = \"" + tableJavaName + "\";" );
        model.closeBlock("}" );
        
        // getinput returns the request object itself rather than a copy, so changes made through
        // it affect this instance.
        model.openBlock( "public " + className + " getinput() {" );
        model.add( "return this;");
        model.closeBlock( "}" );
        
        model.openBlock("public String getTableName(){");
        model.add("return this.tableName;");
        model.closeBlock("}");
        
        model.openBlock("public String getTableJavaName(){");
        model.add("return this.tableJavaName;");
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
        
        model.openBlock("public void setOtd( " + otdName + " otdInstance) {");
        model.add("this.otdInstance = otdInstance;");
        model.closeBlock("}");
        
        model.openBlock("public " + otdName + " getOtd() {");
        model.add("return this.otdInstance;");
        model.closeBlock("}");
        
        model.openBlock("public void setWhereClause(String where) { ");
        model.add("this.whereClause = where;");
        model.closeBlock("}");
        
        model.openBlock("public String getWhereClause() {");
        model.add("return this.whereClause;");
        model.closeBlock("}");
        
        model.openBlock("public String getOperationType() {");
        model.add("return operationType;" );
        model.closeBlock("}");
        
        // The generated persist writes a presence flag and then, only when the flag is true, the
        // where clause with writeUTF. writeUTF rejects text whose modified UTF-8 form exceeds
        // 65535 bytes, and that exception is logged and rethrown. For example, a null clause
        // writes a single false byte. The clause x = 1 writes true, a two-byte length of 5, then
        // five bytes: eight bytes in all.
        model.openBlock("public void persist(DataOutputStream dos) throws Exception { " );
        model.add("this.logger.debug(\"Trying to persist : \" + getClass().getName());");
        model.add("try {");
        // The else line is emitted with add between openBlock and closeBlock. One openBlock and
        // one closeBlock therefore bracket the whole if-else.
        model.openBlock("if(whereClause != null){");
        model.add("dos.writeBoolean(true);");
        model.add("dos.writeUTF(whereClause);");
        model.add("} else {");
        model.add("dos.writeBoolean(false);");
        model.closeBlock("}");
        model.add("} catch(Exception e){");
        model.add("logger.error(e.getMessage(),e);");
        model.add("throw e;");
        model.add("}");
        model.add("logger.debug(\"Successfully persisted : \" + getClass().getName());");
        model.closeBlock( "}" );
        
        // restore reads the flag and the clause in the order persist wrote them. A false flag
        // resets the clause to null, so a value left from earlier use of the object does not
        // survive a restore.
        model.openBlock("public void restore(DataInputStream dis) throws Exception { " );
        model.add("logger.debug(\"Trying to restore ...Inside restore method of: \" + getClass().getName());");
        model.add("try {");
        model.add("boolean hasWhereClause = dis.readBoolean();");
        model.openBlock("if(hasWhereClause) {");
        model.add("this.whereClause = dis.readUTF();");
        model.add("} else {");
        model.add("this.whereClause = null;");
        model.closeBlock("}");
        model.add("} catch(Exception e){");
        model.add("logger.error(e.getMessage(),e);");
        model.add("throw e;");
        model.add("}");
        model.add("logger.debug(\"Successfully restored..: \" + getClass().getName());");
        model.closeBlock( "}" );
        
        model.closeBlock("}"); // end of class.
        
        // now write it to file.
        model.persist();
        model.close();
    }
    
    /**
     * Emits two files for a select-one result. The first is a PersistableMessage wrapper holding a
     * response object. The second is that response's Type class, which holds one row's column
     * values plus a resultSetAvailable flag. The wrapper passes persist and restore on to the Type
     * through object streams layered over the data streams it receives.
     */
    private static void addTableWSSelectOneResponseClass( TableDescriptor tableDesc, 
            String packageName) throws Exception {
        
        // Read from the descriptor. It shadows the static field of the same name, and every class
        // name below is built from it.
        String tableJavaName = tableDesc.getJavaName();
        String className = tableJavaName + TABLE_SELECTONE_RESPONSE_TAG;
        OutputStreamWriter osw =  new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir, className + ".java")), "UTF-8");
        JavaClassSourceBuilder model = new JavaClassSourceBuilder( osw );
        
        model.add( "package " + packageName + ";" );
        
        model.add("import com.cyvonor.connector.persistence.bpel.PersistableMessage;");
        model.add("import java.io.DataInputStream;");
        model.add("import java.io.DataOutputStream;");
        model.add("import java.io.ObjectInputStream;");
        model.add("import java.io.ObjectOutputStream;");
        model.add("import java.io.IOException;");
        model.add("import java.util.HashMap;");
        model.add("import com.cyvonor.connector.logging.Logger;");
        model.add("import com.cyvonor.connector.logging.LogFactory;");
        
        // define the class
        model.openBlock( "public class " + className + " implements PersistableMessage {");
        model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.DB.Sqlserver.\" + getClass().getName());");
        // The response field's type is the Type class generated later in this same method. The
        // wrapper compiles only once both files have been written.
        model.add( "private " + tableJavaName + TABLE_SELECTONE_RESPONSE_TAG + "Type " + " response;");
       
        model.openBlock( "public " + className + "() {" );
        // The no-argument constructor creates an empty Type instance, so getOutput and persist
        // work at once on a freshly built wrapper.
        model.add(" response = new " +  tableJavaName + TABLE_SELECTONE_RESPONSE_TAG + "Type();" );
        model.closeBlock("}" );
        
        // The constructor taking the request does not create a response object. A wrapper built
        // this way needs setOutput before getOutput returns data or persist can hand the response
        // its stream.
        model.openBlock( "public " + className + "( " + tableJavaName + TABLE_SELECTONE_REQUEST_TAG + " request) {" );
        model.add("//do something here later." );
        model.closeBlock( "}" );
        
        model.openBlock( "public void setOutput(" + tableJavaName + TABLE_SELECTONE_RESPONSE_TAG + "Type res){" );
        model.add("this.response = res;" );
        model.closeBlock( "}" );
        
        model.openBlock( "public "+ tableJavaName + TABLE_SELECTONE_RESPONSE_TAG + "Type " + "getOutput() {" );
        model.add("return this.response;" );
        model.closeBlock( "}" );
     // persist and restore
        model.openBlock("public void persist(DataOutputStream dos) throws Exception { " );
        model.add("logger.debug(\"Trying to persist..: \" + getClass().getName());");
        model.add("try {");
        // The ObjectOutputStream writes its stream header to dos when it is constructed, and
        // restore's ObjectInputStream reads that header back, so both sides must wrap the stream
        // at the same point. Closing out also closes dos, which ends the caller's stream after
        // this message.
        model.add("ObjectOutputStream out = new ObjectOutputStream(dos);");
        model.add("response.persist(out);");
        model.add("out.close();");
        model.add("} catch(Exception e){");
        model.add("logger.error(e.getMessage(),e);");
        model.add("throw e;");
        model.add("}");
        model.add("logger.debug(\"Successfully persisted..: \" + getClass().getName());");
        model.closeBlock( "}" );
        
        model.openBlock("public void restore(DataInputStream dis) throws Exception { " );
        model.add("logger.debug(\"Trying to restore..: \" + getClass().getName());");
        model.add("try {");
        // restore mirrors persist. It consumes the object stream header, lets the Type class read
        // its columns and flag, then closes in, which also closes dis.
        model.add("ObjectInputStream in = new ObjectInputStream(dis);");
        model.add("response.restore(in);");
        model.add("in.close();");
        model.add("} catch(Exception e){");
        model.add("logger.error(e.getMessage(),e);");
        model.add("throw e;");
        model.add("}");
        model.add("logger.debug(\"Successfully restored..: \" + getClass().getName());");
        model.closeBlock( "}" );
        
  
        model.closeBlock("}"); // end of class.
        
        // now write it to file.
        model.persist();
        model.close();
        
        // The second file is the Type class that holds one row. The className, writer and builder
        // variables are reused for it after the wrapper's builder has been closed.
        className  =  tableJavaName + TABLE_SELECTONE_RESPONSE_TAG + "Type" ;
        osw =  new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir,className + ".java")), "UTF-8");
        model = new JavaClassSourceBuilder( osw );
        model.add( "package " + packageName + ";" );
        model.add("import java.util.Map;");
        
        model.add("import java.io.ObjectInputStream;");
        model.add("import java.io.ObjectOutputStream;");
        model.add("import java.io.IOException;");
        model.add("import java.util.HashMap;");
       
        model.openBlock("public class " + className + " {");
        model.openBlock("public " + className + "() {");
        model.closeBlock("}");
                 
        // columnNames must be declared in this class because addTableResultSet emits a
        // columnNames() method that fills and returns this field.
        model.add("private HashMap columnNames = new HashMap();");
        model.add("private boolean resultSetAvailable;");
        model.openBlock("public void setresultSetAvailable(boolean resultSet) {");
        model.add("resultSetAvailable = resultSet;");
        model.closeBlock("}");
        
        model.openBlock("public boolean getresultSetAvailable() { ");
        model.add("return resultSetAvailable;");
        model.closeBlock("}");
        
        // This adds a private field, a set flag, a getter, a setter and a flag accessor for each
        // column, followed by the columnNames() method.
        addTableResultSet(tableDesc,model);
        
        model.openBlock("public void persist(java.io.ObjectOutputStream out) throws IOException {");
        // Column values are written first, each as a set flag followed by its value. The
        // resultSetAvailable boolean comes last, and restore reads it last as well.
        persistTableColumns(tableDesc, model);
        
        model.add("out.writeBoolean(resultSetAvailable);");
        
        model.closeBlock("}");
        
        model.openBlock("public void restore(java.io.ObjectInputStream in)throws IOException, ClassNotFoundException {");
        // restoreTableColumns emits its reads in the same order that persistTableColumns writes,
        // which is the order of the descriptor's column list.
        restoreTableColumns(tableDesc, model);
        
        model.add("this.resultSetAvailable = in.readBoolean();");
        
        model.closeBlock("}");
        
        model.closeBlock("}");
        
        model.persist();
        model.close();
    
    }
  
    
    /**
     * For each column, emits a private field with a leading underscore, a boolean _isSet field, a
     * getter, a setter that also raises the flag, and a method that reports the flag. The field
     * and the flag method share a name such as _OrderId_isSet, which Java allows because fields
     * and methods are looked up separately. After the loop it always emits columnNames(), even
     * when the column list is null. The enclosing class must already declare columnNames.
     */
    private static void addTableResultSet( TableDescriptor tableDesc, JavaClassSourceBuilder model ) {
        
        ArrayList columns = tableDesc.getColumns();
        
        if (columns != null) {
            for (int i = 0; i < columns.size(); i++) {
                
                ColumnDescriptor cDesc = (ColumnDescriptor)columns.get(i);
                // The generated field type is the BPEL mapping of the column's Java type.
                // restoreTableColumns uses the same mapping for its casts and read calls.
                String javaType = BPELDataTypeUtil.getBPELJavaTypeName(cDesc.getJavaType());
                
                String objName = cDesc.getJavaName();
                String objInstance = "_" + cDesc.getJavaName();
                
                // For a column with Java name OrderId and mapped type int, this emits private int
                // _OrderId and private boolean _OrderId_isSet = false. The getOrderId(),
                // setOrderId(int value) and _OrderId_isSet() methods follow.
                model.add("private " + javaType + " " + objInstance + ";");
                model.add("private boolean " + objInstance + "_isSet = false;"); 
                
                model.openBlock("public " + javaType + " get" + objName + "() {");
                model.add("return " + objInstance + ";");
                model.closeBlock("}");
                
                model.openBlock("public void set" + objName + "(" + javaType + " value) {");
                // Only the setter raises the flag. A field's default value never counts as set on
                // its own, which lets persist record whether a value was actually supplied.
                model.add(objInstance + " = value;");
                model.add(objInstance + "_isSet = true;");
                model.closeBlock("}");
                
                model.openBlock("public boolean " + objInstance + "_isSet() {");
                model.add("return " + objInstance + "_isSet;");
                model.closeBlock("}");
                
                
            }
        }
        
        // columnNames() runs its put calls every time it is called. Repeated calls refill the same
        // map with the same pairs, and since HashMap replaces the value for an existing key, no
        // duplicates accumulate.
        model.openBlock("public HashMap columnNames() {");
        addTableColumnNames( tableDesc, model );
        model.add("return columnNames;");
        model.closeBlock("}");
        
    }
    
    /**
     * Emits one put call per column, mapping the Java name to the database column name, such as
     * columnNames.put("OrderId","ORDER_ID"). With a null column list it emits nothing, and the
     * generated map stays empty.
     */
    private static void addTableColumnNames( TableDescriptor tableDesc, JavaClassSourceBuilder model ) {
        ArrayList columns = tableDesc.getColumns();
        
        if (columns != null) {
            for (int i = 0; i < columns.size(); i++) {
                
                ColumnDescriptor cDesc = (ColumnDescriptor)columns.get(i);
                String colName = cDesc.getName();
                String objName = cDesc.getJavaName();
                // Both names are copied verbatim. The map keys therefore match the getter and
                // setter suffixes, which are built from the same Java name.
                model.add("columnNames.put(\"" + objName + "\",\"" + colName +"\");");
                
            }
        }
        
    }
    
    /**
     * Emits the select-multiple request message: the select-one request fields plus a numberOfRows
     * long with its getter and setter. persist writes the where clause flag, the optional clause
     * and then the row count, and restore reads them back in that order.
     */
    private static void addTableSelectMultipleRequestClass( String packageName, String otdName ) throws Exception {
        
        String className =  tableJavaName + TABLE_SELECTMULTIPLE_REQUEST_TAG;
        OutputStreamWriter osw = new OutputStreamWriter( new FileOutputStream(new File(mWorkingDir, className + ".java")), "UTF-8");
        JavaClassSourceBuilder model = new JavaClassSourceBuilder( osw );
        
        model.add( "package " + packageName + ";" );
        
        model.add("import com.cyvonor.connector.persistence.bpel.PersistableMessage;");
        model.add("import java.io.DataInputStream;");
        model.add("import java.io.DataOutputStream;");
        model.add("import java.io.ObjectInputStream;");
        model.add("import java.io.ObjectOutputStream;");
        model.add("import java.util.HashMap;");
        model.add("import com.cyvonor.connector.logging.Logger;");
        model.add("import com.cyvonor.connector.logging.LogFactory;");
        
        // define the class
        model.openBlock( "public class " + className + " implements PersistableMessage {");
        model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.DB.Sqlserver.\" + getClass().getName());");
        model.add( "private String otd_name;" );
        model.add( "private String namespace;");
        model.add("private String tableName;");
        model.add("private String tableJavaName;");
        model.add("private HashMap columnNames = new HashMap();");
        model.add("private " + otdName + " otdInstance;");
        model.add("private String packageName;");
        model.add("private String whereClause;");
        // numberOfRows starts at 0 in the generated class, and it is persisted even when
        // setnumberOfRows was never called.
        model.add("private long numberOfRows;");
        model.add("private String operationType = \"" + TABLE_SELECTMULTIPLE_OPERATION_TYPE +"\";");
        
        model.openBlock( "public " + className + "() {" );
        model.add( "this.otd_name = \"" + packageName+"."+ otdName  + "\";"  );
        model.add("this.packageName = \"" + packageName + "\";");
        model.add("this.tableName = \"" + tableName + "\";");
        model.add("this.tableJavaName = \"" + tableJavaName + "\";" );
        model.closeBlock("}" );
        
        model.openBlock( "public " + className + "(String otd_name) {" );
        model.add("this.packageName = \"" + packageName + "\";");
        model.add("this.tableName = \"" + tableName + "\";");
        model.add("this.tableJavaName = \"" + tableJavaName + "\";" );
        model.closeBlock("}" );
        
        model.openBlock("public String getTableName(){");
        model.add("return this.tableName;");
        model.closeBlock("}");
        
        model.openBlock("public String getTableJavaName(){");
        model.add("return this.tableJavaName;");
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
        
        model.openBlock("public void setOtd( " + otdName + " otdInstance) {");
        model.add("this.otdInstance = otdInstance;");
        model.closeBlock("}");
        
        model.openBlock("public " + otdName + " getOtd() {");
        model.add("return this.otdInstance;");
        model.closeBlock("}");
        
        model.openBlock("public void setWhereClause(String where) { ");
        model.add("this.whereClause = where;");
        model.closeBlock("}");
        
        model.openBlock("public String getWhereClause() {");
        model.add("return this.whereClause;");
        model.closeBlock("}");
        
        model.openBlock("public void setnumberOfRows(long numRows) { ");
        model.add("this.numberOfRows = numRows;");
        model.closeBlock("}");
        
        model.openBlock("public long getnumberOfRows() {");
        model.add("return this.numberOfRows;");
        model.closeBlock("}");
        
        model.openBlock("public " + className + " getinput() {");
        model.add( "return this;");
        model.closeBlock( "}" );
        
        model.openBlock("public String getOperationType() {");
        model.add("return operationType;" );
        model.closeBlock("}");
        
        model.openBlock("public void persist(DataOutputStream dos) throws Exception { " );
        model.add("this.logger.debug(\"Trying to persist : \" + getClass().getName());");
        model.add("try {");
        model.openBlock("if(whereClause != null){");
        model.add("dos.writeBoolean(true);");
        model.add("dos.writeUTF(whereClause);");
        model.add("} else {");
        model.add("dos.writeBoolean(false);");
        model.closeBlock("}");
        // The row count is written after the where clause in every case, so restore can read it
        // without a condition once the optional clause is handled. For a null clause and 50 rows,
        // the bytes are one false byte then the eight-byte long 50.
        model.add("dos.writeLong(numberOfRows);");
        model.add("} catch(Exception e) {");
        model.add("logger.error(e.getMessage(), e);");
        model.add("throw e;");
        model.add("}");
        model.add("logger.debug(\"Successfully persisted : \" + getClass().getName());");
        model.closeBlock( "}" );
        
        model.openBlock("public void restore(DataInputStream dis) throws Exception { " );
        model.add("logger.debug(\"Trying to restore ...Inside restore method of: \" + getClass().getName());");
        // In this generated restore the reads are not wrapped in a try-catch. Exceptions from dis
        // propagate to the caller without the error log that persist writes.
        model.add("boolean hasWhereClause = dis.readBoolean();");
        model.openBlock("if(hasWhereClause) {");
        model.add("this.whereClause = dis.readUTF();");
        model.add("} else {");
        model.add("this.whereClause = null;");
        model.closeBlock("}");
        model.add("this.numberOfRows = dis.readLong();");
        model.add("logger.debug(\"Successfully restored..: \" + getClass().getName());");
        model.closeBlock( "}" );
        
        model.closeBlock("}"); // end of class.
        
        // now write it to file.
        model.persist();
        model.close();
        
    }
    
    // for select multiple
    private static void addTableWSSelectMultipleResponseClass(TableDescriptor tableDesc, String packageName) throws Exception {
        
        // Emits three files for a select-multiple result: the message wrapper, a TypeList holding
        // a Vector of rows and a row count, and the row Type class with one field per column. The
        // wrapper's persist and restore hand an object stream to the TypeList. The TypeList writes
        // the row count and then calls each row's persist.
        String tableJavaName = tableDesc.getJavaName();
        
        String className = tableJavaName + TABLE_SELECTMULTIPLE_RESPONSE_TAG;
        OutputStreamWriter osw =  new OutputStreamWriter( new FileOutputStream(new File(mWorkingDir,
                className + ".java")), "UTF-8");
        JavaClassSourceBuilder model = new JavaClassSourceBuilder( osw );
        model.add( "package " + packageName + ";" );
        model.add("import com.cyvonor.connector.persistence.bpel.PersistableMessage;");
        
        model.add("import java.io.DataInputStream;");
        model.add("import java.io.DataOutputStream;");
        model.add("import java.io.ObjectInputStream;");
        model.add("import java.io.ObjectOutputStream;");
        model.add("import java.io.IOException;");
        model.add("import java.util.HashMap;");
        model.add("import com.cyvonor.connector.logging.Logger;");
        model.add("import com.cyvonor.connector.logging.LogFactory;");
        
        // define the class
        model.openBlock( "public class "+ className +" implements PersistableMessage {" );
        model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.DB.Sqlserver.\" + getClass().getName());");
        // The wrapper holds a TypeList rather than a single row, so one select-multiple result
        // carries any number of rows.
        model.add( "private " + tableJavaName + TABLE_SELECTMULTIPLE_RESPONSE_TAG + "TypeList " + " response;");
        
        model.openBlock( "public " + className + "() {" );
        model.add(" response = new " +  tableJavaName + TABLE_SELECTMULTIPLE_RESPONSE_TAG + "TypeList();" );
        model.closeBlock("}" );
        
        // The request-taking constructor has an empty body and does not create a TypeList.
        // setOutput must supply one before getOutput or persist is used on such an instance.
        model.openBlock( "public " + className + "( " + tableJavaName + TABLE_SELECTMULTIPLE_REQUEST_TAG + " request) {" );
        model.closeBlock( "}" );
        
        model.openBlock( "public void setOutput(" + tableJavaName + TABLE_SELECTMULTIPLE_RESPONSE_TAG + "TypeList res){" );
        model.add("this.response = res;" );
        model.closeBlock( "}" );
        
        model.openBlock( "public "+ tableJavaName + TABLE_SELECTMULTIPLE_RESPONSE_TAG + "TypeList " + "getOutput() {" );
        model.add("return this.response;" );
        model.closeBlock( "}" );
        
        model.openBlock("public void persist(DataOutputStream dos) throws Exception { " );
        model.add("logger.debug(\"Trying to persist..: \" + getClass().getName());");
        model.add("try {");
        model.add("ObjectOutputStream out = new ObjectOutputStream(dos);");
        model.add("response.persist(out);");
        model.add("out.close();");
        model.add("} catch(Exception e) {");
        model.add("logger.error(e.getMessage(), e);");
        model.add("throw e;");
        model.add("}");
        model.add("logger.debug(\"Successfully persisted..: \" + getClass().getName());");
        model.closeBlock( "}" );
        
        model.openBlock("public void restore(DataInputStream dis) throws Exception { " );
        model.add("logger.debug(\"Trying to restore..: \" + getClass().getName());");
        // This generated restore has no try-catch. Failures while reading the object stream
        // propagate without the error log that persist writes.
        model.add("ObjectInputStream in = new ObjectInputStream(dis);");
        model.add("response.restore(in);");
        model.add("in.close();");
        model.add("logger.debug(\"Successfully restored..: \" + getClass().getName());");
        model.closeBlock( "}" );
        
        model.closeBlock("}"); // end of class.
        
        // now write it to file.
        model.persist();
        model.close();
        
        // The TypeList file holds a Vector of row objects, with accessors named after the list
        // itself. For a Java name of Orders, the count method is
        // countOrdersSelectMultipleTableResponseTypeList.
        className  = tableJavaName + TABLE_SELECTMULTIPLE_RESPONSE_TAG + "TypeList";
        osw =  new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir, className + ".java")), "UTF-8");
        model = new JavaClassSourceBuilder( osw );
        model.add( "package " + packageName + ";" );
        model.add("import java.util.Vector;");
        model.add("import java.io.ObjectInputStream;");
        model.add("import java.io.ObjectOutputStream;");
        model.add("import java.io.IOException;");
        model.add("import java.util.HashMap;");
       
        model.openBlock("public class " + className + "  {" );
        model.openBlock("public " + className + "() {");
        // The constructor creates the Vector. The field declaration emitted after it is still
        // valid Java, because where a field is declared does not matter to code in the
        // constructor.
        model.add("responseCollection = new Vector();");
        model.closeBlock("}");
        model.add("private Vector responseCollection;");
        // rowCount is kept separately from the Vector's size. setrowCount leaves the Vector alone,
        // and only restore ties the two values together.
        model.add("private long rowCount;");
        model.add("private HashMap columnNames = new HashMap();");
        model.openBlock("public void setrowCount(long rowCnt) {");
        model.add("rowCount = rowCnt;");
        model.closeBlock("}");
        
        model.openBlock("public long getrowCount() { ");
        model.add("return rowCount;");
        model.closeBlock("}");
        
        // The count method returns the Vector's current size, which can differ from rowCount after
        // setrowCount or after rows are added.
        model.openBlock("public int count" + tableJavaName + TABLE_SELECTMULTIPLE_RESPONSE_TAG + "TypeList() { ");
        model.add("return this.responseCollection.size();");
        model.closeBlock("}");
        
        model.openBlock("public void set" + tableJavaName + TABLE_SELECTMULTIPLE_RESPONSE_TAG + "TypeList (int index, " + tableJavaName + TABLE_SELECTMULTIPLE_RESPONSE_TAG +"Type result) {");
        // Vector.set replaces an existing element and throws ArrayIndexOutOfBoundsException for an
        // index at or beyond the current size. This setter therefore cannot grow the list.
        model.add("responseCollection.set(index, result);");
        model.closeBlock("}");
        
        // The array setter appends each element after any rows already held instead of replacing
        // the contents. With two rows held and an array of three, the list ends up with five.
        model.openBlock("public void set" + tableJavaName + TABLE_SELECTMULTIPLE_RESPONSE_TAG + "TypeList (" + tableJavaName + TABLE_SELECTMULTIPLE_RESPONSE_TAG + "Type [] responses) {");
        model.openBlock("for (int i=0;i < responses.length; i++) {");
        model.add("responseCollection.add (responses[i]);");
        model.closeBlock("}");
        model.closeBlock("}");
        
        // The array getter copies the Vector into a new array of the same length and order.
        // Replacing slots in the returned array leaves the list unchanged, but the row objects
        // themselves are shared.
        model.openBlock("public " + tableJavaName + TABLE_SELECTMULTIPLE_RESPONSE_TAG + "Type[] get" + tableJavaName + TABLE_SELECTMULTIPLE_RESPONSE_TAG + "TypeList() {");
        model.openBlock("if(responseCollection != null) {");
        model.add(tableJavaName + TABLE_SELECTMULTIPLE_RESPONSE_TAG + "Type [] responses = new " + tableJavaName + TABLE_SELECTMULTIPLE_RESPONSE_TAG + "Type [responseCollection.size()];");
        model.openBlock("for(int i=0; i<responseCollection.size(); i++) {");
        model.add("responses[i] = (" + tableJavaName + TABLE_SELECTMULTIPLE_RESPONSE_TAG + "Type) " + "responseCollection.get(i);");
        model.closeBlock("}");
        model.add("return responses;");
        model.closeBlock("}");
        model.add("return null;");
        model.closeBlock("}");
        
        // The indexed getter casts the element back to the row Type. Vector.get throws for any
        // index outside zero to size minus one.
        model.openBlock("public " + tableJavaName + TABLE_SELECTMULTIPLE_RESPONSE_TAG + "Type get" + tableJavaName + TABLE_SELECTMULTIPLE_RESPONSE_TAG + "TypeList (int index) {");
        model.add("return (" + tableJavaName + TABLE_SELECTMULTIPLE_RESPONSE_TAG + "Type)responseCollection.get(index);");
        model.closeBlock("}");
        
        model.openBlock("public void add" + tableJavaName + TABLE_SELECTMULTIPLE_RESPONSE_TAG + "TypeList (" + tableJavaName + TABLE_SELECTMULTIPLE_RESPONSE_TAG + "Type response) {");
        model.add("responseCollection.add(response);");
        model.closeBlock("}");
        
        model.openBlock("public void persist(java.io.ObjectOutputStream out) throws IOException {");
        // persist writes the number of rows in the Vector where rowCount goes, and then every
        // row, so restore reads back every row and rowCount comes back as that number.
        model.add("out.writeLong(responseCollection.size());");
        model.add("for(int i=0; i< responseCollection.size(); i++) {");
        model.add("((" + tableJavaName + TABLE_SELECTMULTIPLE_RESPONSE_TAG +  "Type)responseCollection.get(i)).persist(out);");
        model.add("}");
        model.closeBlock("}");
        
        model.openBlock("public void restore(java.io.ObjectInputStream in)throws IOException, ClassNotFoundException {");
        model.add("this.rowCount = in.readLong();");
        // intValue keeps the low 32 bits of the long. A count written by persist always fits,
        // because it comes from the Vector's int size.
        model.add("int count = new Long(this.rowCount).intValue();");
        model.add("for(int i=0; i<count; i++) {");
        model.add(tableJavaName + TABLE_SELECTMULTIPLE_RESPONSE_TAG +  "Type respType = new " + tableJavaName + TABLE_SELECTMULTIPLE_RESPONSE_TAG + "Type();");
        model.add("respType.restore(in);");
        // Each restored row is a fresh Type object appended to the Vector. Restoring into a list
        // that already holds rows adds the new ones after them; a new instance starts empty from
        // its constructor.
        model.add("responseCollection.add(respType);");
        model.add("}");
        model.closeBlock("}");
        
        model.closeBlock("}");
        
        model.persist();
        model.close();
        
        
        // The row Type class for select-multiple has the same per-column fields and flags as the
        // select-one Type but no resultSetAvailable flag. Its persisted form is only the column
        // values.
        className = tableJavaName + TABLE_SELECTMULTIPLE_RESPONSE_TAG + "Type";
        osw =  new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir,
                className + ".java")), "UTF-8");
        model = new JavaClassSourceBuilder( osw );
        model.add( "package " + packageName + ";" );
        model.add("import java.util.Map;");
        
        model.add("import java.io.ObjectInputStream;");
        model.add("import java.io.ObjectOutputStream;");
        model.add("import java.io.IOException;");
        model.add("import java.util.HashMap;");
       
        model.openBlock("public class " + className + " {");
        model.openBlock("public " + className + "() {");
        model.closeBlock("}");
                 
        model.add("private HashMap columnNames = new HashMap();");
        
        addTableResultSet(tableDesc,model);
        
        model.openBlock("public void persist(java.io.ObjectOutputStream out) throws IOException {");
        persistTableColumns(tableDesc, model);
        model.closeBlock("}");
        
        model.openBlock("public void restore(java.io.ObjectInputStream in)throws IOException, ClassNotFoundException {");
        restoreTableColumns(tableDesc, model);
        model.closeBlock("}");
        
        model.closeBlock("}");
        
        model.persist();
        model.close();
    
    }
    
    /**
     * Emits the insert request message. Besides the shared OTD, namespace and table fields, it
     * carries one field per column through addTableResultSet. Its persist and restore handle only
     * those column values, with no where clause. It reads the static tableName and tableJavaName
     * that generate sets.
     */
    private static void  addTableWSInsertRequestClass( TableDescriptor tableDesc, String
            packageName, String otdName ) throws Exception {
        
        // request class first
        String className = tableJavaName + TABLE_INSERT_REQUEST_TAG;
        OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir, 
                className + ".java")), "UTF-8");
        JavaClassSourceBuilder model = new JavaClassSourceBuilder( osw );
        model.add( "package " + packageName + ";" );
        
        model.add("import com.cyvonor.connector.persistence.bpel.PersistableMessage;");
        model.add("import java.io.DataInputStream;");
        model.add("import java.io.DataOutputStream;");
        model.add("import java.io.ObjectInputStream;");
        model.add("import java.io.ObjectOutputStream;");
        model.add("import java.util.HashMap;");
        model.add("import com.cyvonor.connector.logging.Logger;");
        model.add("import com.cyvonor.connector.logging.LogFactory;");
        
        // define the class
        model.openBlock( "public class " + className + " implements PersistableMessage {");
        model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.DB.Sqlserver.\" + getClass().getName());");
        model.add( "private String otd_name;" );
        model.add( "private String namespace;");
        model.add("private String tableName;");
        model.add("private String tableJavaName;");
        model.add("private HashMap columnNames = new HashMap();");
        model.add("private " + otdName + " otdInstance;");
        model.add("private String packageName;");
        model.add("private String operationType = \"" + TABLE_INSERT_OPERATION_TYPE +"\";");
        
        model.openBlock( "public " + className + "() {" );
        model.add( "this.otd_name = \"" + packageName+"."+ otdName  + "\";"  );
        model.add("this.packageName = \"" + packageName + "\";");
        model.add("this.tableName = \"" + tableName + "\";");
        model.add("this.tableJavaName = \"" + tableJavaName + "\";" );
        model.closeBlock("}" );
        
        model.openBlock( "public " + className + "(String otd_name) {" );
        model.add("this.packageName = \"" + packageName + "\";");
        model.add("this.tableName = \"" + tableName + "\";");
        model.add("this.tableJavaName = \"" + tableJavaName + "\";" );
        model.closeBlock("}" );
        
        model.openBlock("public String getTableName(){");
        model.add("return this.tableName;");
        model.closeBlock("}");
        
        model.openBlock("public String getTableJavaName(){");
        model.add("return this.tableJavaName;");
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
        
        model.openBlock("public void setOtd( " + otdName + " otdInstance) {");
        model.add("this.otdInstance = otdInstance;");
        model.closeBlock("}");
        
        model.openBlock("public " + otdName + " getOtd() {");
        model.add("return this.otdInstance;");
        model.closeBlock("}");
        
        model.openBlock("public " + className + " getinput() {");
        model.add( "return this;");
        model.closeBlock( "}" );
        
        model.openBlock("public String getOperationType() {");
        model.add("return operationType;" );
        model.closeBlock("}");
        
        // The column fields and accessors live in the request itself. The row to insert is filled
        // in with the generated setters, and each setter also raises its column's set flag.
        addTableResultSet(tableDesc,model);
        
        model.openBlock("public void persist(DataOutputStream dos) throws Exception { " );
        model.add("this.logger.debug(\"Trying to persist : \" + getClass().getName());");
        model.add("try {");
        // The object stream header is written first, then every column as a flag plus a value
        // through out. out.close flushes the buffered column data and also closes dos.
        model.add("ObjectOutputStream out = new ObjectOutputStream(dos);");
        persistTableColumns(tableDesc,model);
        model.add("out.close();");
        model.add("} catch(Exception e) {");
        model.add("logger.error(e.getMessage(), e);");
        model.add("throw e;");
        model.add("}");
        model.add("logger.debug(\"Successfully persisted : \" + getClass().getName());");
        model.closeBlock( "}" );
        
        model.openBlock("public void restore(DataInputStream dis) throws Exception { " );
        model.add("logger.debug(\"Trying to restore ...Inside restore method of: \" + getClass().getName());");
        model.add("try {");
        // restore builds its ObjectInputStream at the same point where persist built its
        // ObjectOutputStream, then reads the columns in the order they were written.
        model.add("ObjectInputStream in = new ObjectInputStream(dis);");
        restoreTableColumns(tableDesc,model);
        model.add("in.close();");
        model.add("} catch(Exception e) {");
        model.add("logger.error(e.getMessage(), e);");
        model.add("throw e;");
        model.add("}");
        model.add("logger.debug(\"Successfully restored..: \" + getClass().getName());");
        model.closeBlock( "}" );
        
        model.closeBlock("}"); // end of class.
        
        // now write it to file.
        model.persist();
        model.close();         
    
    }
    
    
    /**
     * Emits the select-all request message. Its fields, constructors and persisted form match the
     * select-one request: a presence flag and an optional where clause. Only the class name and
     * the operationType literal differ.
     */
    private static void addTableWSSelectAllRequestClass(String packageName, String otdName) throws Exception {
        String className =  tableJavaName + TABLE_SELECTALL_REQUEST_TAG;
        OutputStreamWriter osw =  new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir, className + ".java")), "UTF-8");
        JavaClassSourceBuilder model = new JavaClassSourceBuilder( osw );
        
        model.add( "package " + packageName + ";" );
        
        model.add("import com.cyvonor.connector.persistence.bpel.PersistableMessage;");
        model.add("import java.io.DataInputStream;");
        model.add("import java.io.DataOutputStream;");
        model.add("import java.io.ObjectInputStream;");
        model.add("import java.io.ObjectOutputStream;");
        model.add("import java.util.HashMap;");
        model.add("import com.cyvonor.connector.logging.Logger;");
        model.add("import com.cyvonor.connector.logging.LogFactory;");
        
        // define the class
        model.openBlock( "public class " + className + " implements PersistableMessage {");
        model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.DB.Sqlserver.\" + getClass().getName());");
        model.add( "private String otd_name;" );
        model.add( "private String namespace;");
        model.add("private String tableName;");
        model.add("private String tableJavaName;");
        model.add("private HashMap columnNames = new HashMap();");
        model.add("private String operationType = \"" + TABLE_SELECTALL_OPERATION_TYPE + "\";");
        model.add("private " + otdName + " otdInstance;");
        model.add("private String packageName;");
        model.add("private String whereClause;");
       
        model.openBlock( "public " + className + "() {" );
        model.add( "this.otd_name = \"" + packageName+"." + otdName +"\";"  );
        model.add("this.packageName = \"" + packageName + "\";");
        model.add("this.tableName = \"" + tableName + "\";");
        model.add("this.tableJavaName = \"" + tableJavaName + "\";" );
        model.closeBlock("}" );
        
        model.openBlock( "public " + className + "(String otd_name) {" );
        model.add("this.packageName = \"" + packageName + "\";");
        model.add("this.tableName = \"" + tableName + "\";");
        model.add("this.tableJavaName = \"" + tableJavaName + "\";" );
        model.closeBlock("}" );
        
        model.openBlock("public String getTableName(){");
        model.add("return this.tableName;");
        model.closeBlock("}");
        
        model.openBlock("public String getTableJavaName(){");
        model.add("return this.tableJavaName;");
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
        
        model.openBlock("public void setOtd( " + otdName + " otdInstance) {");
        model.add("this.otdInstance = otdInstance;");
        model.closeBlock("}");
        
        model.openBlock("public " + otdName + " getOtd() {");
        model.add("return this.otdInstance;");
        model.closeBlock("}");
        
        model.openBlock("public void setWhereClause(String where) { ");
        model.add("this.whereClause = where;");
        model.closeBlock("}");
        
        model.openBlock("public String getWhereClause() {");
        model.add("return this.whereClause;");
        model.closeBlock("}");
        
        model.openBlock("public " + className + " getinput() {");
        model.add( "return this;");
        model.closeBlock( "}" );
        
        model.openBlock("public String getOperationType() {");
        model.add("return operationType;" );
        model.closeBlock("}");
        
        // As in the other where-clause requests, a null clause writes only the false flag, and
        // restore sets the clause back to null when it reads that flag.
        model.openBlock("public void persist(DataOutputStream dos) throws Exception { " );
        model.add("this.logger.debug(\"Trying to persist : \" + getClass().getName());");
        model.add("try {");
        model.openBlock("if(whereClause != null){");
        model.add("dos.writeBoolean(true);");
        model.add("dos.writeUTF(whereClause);");
        model.add("} else {");
        model.add("dos.writeBoolean(false);");
        model.closeBlock("}");
        model.add("} catch(Exception e) {");
        model.add("logger.error(e.getMessage(), e);");
        model.add("throw e;");
        model.add("}");
        model.add("logger.debug(\"Successfully persisted : \" + getClass().getName());");
        model.closeBlock( "}" );
        
        model.openBlock("public void restore(DataInputStream dis) throws Exception { " );
        model.add("logger.debug(\"Trying to restore ...Inside restore method of: \" + getClass().getName());");
        model.add("try {");
        model.add("boolean hasWhereClause = dis.readBoolean();");
        model.openBlock("if(hasWhereClause) {");
        model.add("this.whereClause = dis.readUTF();");
        model.add("} else {");
        model.add("this.whereClause = null;");
        model.closeBlock("}");
        model.add("} catch(Exception e) {");
        model.add("logger.error(e.getMessage(), e);");
        model.add("throw e;");
        model.add("}");
        model.add("logger.debug(\"Successfully restored..: \" + getClass().getName());");
        model.closeBlock( "}" );
        
        model.closeBlock("}"); // end of class.
        
        // now write it to file.
        model.persist();
        model.close();
    }
    
    /**
     * Emits the update request message: the column fields from addTableResultSet plus a where
     * clause. persist writes the object stream header, then the where flag and clause directly on
     * dos, then the column values through the object stream. restore reads in the same sequence.
     */
    private static void addTableWSUpdateRequestClass( TableDescriptor tableDesc, String 
            packageName, String otdName) throws Exception {
       // request class first
        String className =  tableJavaName + TABLE_UPDATE_REQUEST_TAG;
        OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir, 
                className + ".java")), "UTF-8");
        JavaClassSourceBuilder model = new JavaClassSourceBuilder( osw );
        model.add( "package " + packageName + ";" );
        
        
        model.add("import com.cyvonor.connector.persistence.bpel.PersistableMessage;");
        model.add("import java.io.DataInputStream;");
        model.add("import java.io.DataOutputStream;");
        model.add("import java.io.ObjectInputStream;");
        model.add("import java.io.ObjectOutputStream;");
        model.add("import java.util.HashMap;");
        model.add("import com.cyvonor.connector.logging.Logger;");
        model.add("import com.cyvonor.connector.logging.LogFactory;");
        
        // define the class
        model.openBlock( "public class " + className + " implements PersistableMessage {");
        model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.DB.Sqlserver.\" + getClass().getName());");
        model.add( "private String otd_name;" );
        model.add( "private String namespace;");
        model.add("private String tableName;");
        model.add("private String tableJavaName;");
        
        model.add("private HashMap columnNames = new HashMap();");
        model.add("private " + otdName + " otdInstance;");
        model.add("private String packageName;");
        model.add("private String whereClause;");
        model.add("private String operationType = \"" + TABLE_UPDATE_OPERATION_TYPE + "\";");
        
        model.openBlock( "public " + className + "() {" );
        model.add( "this.otd_name = \"" + packageName+"." + otdName +"\";"  );
        model.add("this.packageName = \"" + packageName + "\";");
        model.add("this.tableName = \"" + tableName + "\";");
        model.add("this.tableJavaName = \"" + tableJavaName + "\";" );
        model.closeBlock("}" );
        
        model.openBlock( "public " + className + "(String otd_name) {" );
        model.add("this.packageName = \"" + packageName + "\";");
        model.add("this.tableName = \"" + tableName + "\";");
        model.add("this.tableJavaName = \"" + tableJavaName + "\";" );
        model.closeBlock("}" );
        
        model.openBlock("public String getTableName(){");
        model.add("return this.tableName;");
        model.closeBlock("}");
        
        model.openBlock("public String getTableJavaName(){");
        model.add("return this.tableJavaName;");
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
        
        model.openBlock("public void setOtd( " + otdName + " otdInstance) {");
        model.add("this.otdInstance = otdInstance;");
        model.closeBlock("}");
        
        model.openBlock("public " + otdName + " getOtd() {");
        model.add("return this.otdInstance;");
        model.closeBlock("}");
        
        model.openBlock("public " + className + " getinput() {");
        model.add("return this;");
        model.closeBlock("}");
        
        model.openBlock("public String getOperationType() {");
        model.add("return operationType;");
        model.closeBlock("}");
        
        // Column setters mark which values were supplied. Each column's set flag is persisted
        // alongside its value, so the flags survive a persist and restore cycle.
        addTableResultSet(tableDesc,model);
        
        model.openBlock("public void setWhereClause(String where) { ");
        model.add("this.whereClause = where;");
        model.closeBlock("}");
        
        model.openBlock("public String getWhereClause() {");
        model.add("return this.whereClause;");
        model.closeBlock("}");
        
        model.openBlock("public void persist(DataOutputStream dos) throws Exception { " );
        model.add("this.logger.debug(\"Trying to persist : \" + getClass().getName());");
        model.add("try {");
        // The ObjectOutputStream is built before the clause is written, and restore builds its
        // ObjectInputStream before reading the clause flag. Both sides therefore handle the stream
        // header first and the clause second.
        model.add("ObjectOutputStream out = new ObjectOutputStream(dos);");
        model.openBlock("if(whereClause != null){");
        model.add("dos.writeBoolean(true);");
        model.add("dos.writeUTF(whereClause);");
        model.add("} else {");
        model.add("dos.writeBoolean(false);");
        model.closeBlock("}");
        
        // The column values come after the clause and are written through out, not dos. out.close
        // then flushes them and closes dos.
        persistTableColumns(tableDesc,model);
        model.add("out.close();");
        model.add("} catch(Exception e){");
        model.add("logger.error(e.getMessage(),e);");
        model.add("throw e;");
        model.add("}");
        model.add("logger.debug(\"Successfully persisted : \" + getClass().getName());");
        model.closeBlock( "}" );
        
        model.openBlock("public void restore(DataInputStream dis) throws Exception { " );
        model.add("logger.debug(\"Trying to restore ...Inside restore method of: \" + getClass().getName());");
        model.add("try {");
        model.add("ObjectInputStream in = new ObjectInputStream(dis);");
        model.add("boolean hasWhereClause = dis.readBoolean();");
        model.openBlock("if(hasWhereClause) {");
        model.add("this.whereClause = dis.readUTF();");
        model.add("} else {");
        model.add("this.whereClause = null;");
        model.closeBlock("}");
        restoreTableColumns(tableDesc,model);
        model.add("in.close();");
        model.add("} catch(Exception e){");
        model.add("logger.error(e.getMessage(),e);");
        model.add("throw e;");
        model.add("}");
        model.add("logger.debug(\"Successfully restored..: \" + getClass().getName());");
        model.closeBlock( "}" );
        
        model.closeBlock("}"); // end of class.
        
        // now write it to file.
        model.persist();
        model.close();
        
    }
    
    /**
     * For each column, emits the reads that match persistTableColumns: the set flag, then the
     * value. A primitive type is read with the matching read call; any other type reads a presence
     * flag and then either readObject cast to the mapped type or null. The primitive test compares
     * the mapped type case-insensitively against seven names. A primitive outside those seven gets
     * only its set flag read. The emitted code expects an ObjectInputStream named in.
     */
    private static void restoreTableColumns( TableDescriptor tableDesc, JavaClassSourceBuilder model ) throws Exception {
        ArrayList columns = tableDesc.getColumns();
        
        if (columns != null) {
            for (int i = 0; i < columns.size(); i++) {
                
                ColumnDescriptor columnDesc = (ColumnDescriptor)columns.get(i);
                String objName = columnDesc.getJavaName();
                
                String objInstance = "_" + objName;
                
                // The set flag is read into the field before the value, so restore reproduces
                // which columns were set whatever value follows.
                model.add("this." + objInstance + "_isSet" + " = in.readBoolean();" );
                
                String javaType = BPELDataTypeUtil.getBPELJavaTypeName(columnDesc.getJavaType());
                
                // For a column OrderId mapped to int, the two emitted lines read _OrderId_isSet
                // with readBoolean and then _OrderId with readInt.
                if (JDBCDataTypeUtil.isPrimitiveType(javaType))     {
                    if (javaType.equalsIgnoreCase("boolean")) {
                        model.add("this." + objInstance + " = " + "in.readBoolean();");
                    } else if (javaType.equalsIgnoreCase("byte")) {
                        model.add("this." + objInstance + " = " + "in.readByte();");
                    } else if (javaType.equalsIgnoreCase("double")) {
                        model.add("this." + objInstance + " = " + "in.readDouble();");
                    } else if (javaType.equalsIgnoreCase("float")) {
                        model.add("this." + objInstance + " = " + "in.readFloat();");
                    } else if (javaType.equalsIgnoreCase("int")) {
                        model.add("this." + objInstance + " = " + "in.readInt();" );
                    } else if (javaType.equalsIgnoreCase("long")) {
                        model.add("this." + objInstance + " = " + "in.readLong();");
                    } else if (javaType.equalsIgnoreCase("short")) {
                        model.add("this." + objInstance+ " = "  + "in.readShort();" );
                    }
                } else {
                    // The local flag variable carries the column index, as in hasObject0 and
                    // hasObject3. Several object-typed columns can then be restored in one method
                    // without clashing declarations.
                    model.add("boolean hasObject" + i + "= in.readBoolean();");
                    model.openBlock("if(hasObject" + i + ") {" );
                    // For a column Note whose mapped type is T, this yields this._Note = (T)
                    // in.readObject(). readObject can throw ClassNotFoundException, which the
                    // generated restore signatures declare or let through as Exception.
                    model.add("this." + objInstance+ " = "  + "(" + javaType + ") " + "in.readObject();");
                    model.add(" } else { ");
                    model.add("this." + objInstance+ " = " + "null;");
                    model.closeBlock("}" );
                }
                
            }
            
        }
        
    }
    
    /**
     * Emits the writes that restoreTableColumns reads back, one column at a time in list order:
     * the set flag, then the value. Here the primitive test uses the column's Java type as the
     * descriptor reports it, while addTableResultSet and restoreTableColumns use its BPEL mapping.
     * The emitted code expects an ObjectOutputStream named out.
     */
    private static void persistTableColumns( TableDescriptor tableDesc, JavaClassSourceBuilder model ) throws Exception {
        ArrayList columns = tableDesc.getColumns();
        
        if (columns != null) {
            
            for (int i = 0; i < columns.size(); i++) {
                
                ColumnDescriptor columnDesc = (ColumnDescriptor) columns.get(i);
                String objName = columnDesc.getJavaName();
                String javaType = columnDesc.getJavaType();
                
                String objInstance = "_" + objName;
                
                // The set flag and a primitive value are written whether or not the setter was
                // called. A row with no setters called still produces one flag per column plus
                // each primitive's default value.
                model.add("out.writeBoolean(" + objInstance + "_isSet" + ");" );
                
                if (JDBCDataTypeUtil.isPrimitiveType(javaType)) {
                    if (javaType.equalsIgnoreCase("boolean")) {
                        model.add("out.writeBoolean(" + objInstance + ");");
                    } else if (javaType.equalsIgnoreCase("byte")) {
                        model.add("out.writeByte(" + objInstance + ");");
                    } else if (javaType.equalsIgnoreCase("double")) {
                        model.add("out.writeDouble(" + objInstance+ ");");
                    } else if (javaType.equalsIgnoreCase("float")) {
                        model.add("out.writeFloat(" + objInstance+ ");" );
                    } else if (javaType.equalsIgnoreCase("int")) {
                        model.add("out.writeInt(" + objInstance + ");" );
                    } else if (javaType.equalsIgnoreCase("long")) {
                        model.add("out.writeLong(" + objInstance + ");" );
                    } else if (javaType.equalsIgnoreCase("short")) {
                        model.add("out.writeShort(" + objInstance + ");" );
                    }
                } else {
                    // Object-typed values get their own presence flag. A null field is written as
                    // false alone, and restore then sets the field to null without calling
                    // readObject.
                    model.openBlock("if(" + objInstance + " != null) {" );
                    model.add("out.writeBoolean(true);");
                    model.add("out.writeObject(" + objInstance + ");" );
                    model.add("} else {");
                    model.add("out.writeBoolean(false);");
                    model.closeBlock("}");
                }
            }
            
        }
        
    }
    
    
    /**
     * Emits the delete request message: the shared OTD, namespace and table fields plus a where
     * clause, with no column fields. persist and restore handle only the where clause flag and
     * text, in the same format as the select-one request.
     */
    private static void addTableWSDeleteRequestClass( TableDescriptor tableDesc, String 
            packageName, String otdName) throws Exception {
        // request class first
        String className =  tableJavaName + TABLE_DELETE_REQUEST_TAG;
        OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir, className + ".java")), "UTF-8");
        JavaClassSourceBuilder model = new JavaClassSourceBuilder( osw );
        
        model.add( "package " + packageName + ";" );
        
        model.add("import com.cyvonor.connector.persistence.bpel.PersistableMessage;");
        model.add("import java.io.DataInputStream;");
        model.add("import java.io.DataOutputStream;");
        model.add("import java.io.ObjectInputStream;");
        model.add("import java.io.ObjectOutputStream;");
        model.add("import java.util.HashMap;");
        model.add("import com.cyvonor.connector.logging.Logger;");
        model.add("import com.cyvonor.connector.logging.LogFactory;");
        
        // define the class
        model.openBlock( "public class " + className + " implements PersistableMessage {");
        model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.DB.Sqlserver.\" + getClass().getName());");
        model.add( "private String otd_name;" );
        model.add( "private String namespace;");
        model.add("private " + otdName + " otdInstance;");
        model.add("private String packageName;");
        model.add("private String tableName;");
        model.add("private String tableJavaName;");
        model.add("private HashMap columnNames = new HashMap();");
        model.add("private String whereClause;");
        model.add("private String operationType = \"" + TABLE_DELETE_OPERATION_TYPE +"\";");
        
        model.openBlock( "public " + className + "() {" );
        model.add( "this.otd_name = \"" + packageName + "." + otdName +"\";"  );
        model.add("this.packageName = \"" + packageName + "\";");
        model.add("this.tableName = \"" + tableName + "\";");
        model.add("this.tableJavaName = \"" + tableJavaName + "\";" );
        model.closeBlock("}" );
        
        model.openBlock( "public " + className + "(String otd_name) {" );
        model.add("this.packageName = \"" + packageName + "\";");
        model.add("this.tableName = \"" + tableName + "\";");
        model.add("this.tableJavaName = \"" + tableJavaName + "\";" );
        model.closeBlock("}" );
        
        model.openBlock("public String getTableName(){");
        model.add("return this.tableName;");
        model.closeBlock("}");
        
        model.openBlock("public String getTableJavaName(){");
        model.add("return this.tableJavaName;");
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
        
        model.openBlock("public void setOtd( " + otdName + " otdInstance) {");
        model.add("this.otdInstance = otdInstance;");
        model.closeBlock("}");
        
        model.openBlock("public " + otdName + " getOtd() {");
        model.add("return this.otdInstance;");
        model.closeBlock("}");
        
        model.openBlock("public " + className + " getinput() {");
        model.add( "return this;");
        model.closeBlock( "}" );
        
        model.openBlock("public void setWhereClause(String where) { ");
        model.add("this.whereClause = where;");
        model.closeBlock("}");
        
        model.openBlock("public String getWhereClause() {");
        model.add("return this.whereClause;");
        model.closeBlock("}");
        
        model.openBlock("public String getOperationType() {");
        model.add("return operationType;" );
        model.closeBlock("}");
        
        model.openBlock("public void persist(DataOutputStream dos) throws Exception { " );
        model.add("this.logger.debug(\"Trying to persist : \" + getClass().getName());");
        model.add("try {");
        model.openBlock("if(whereClause != null){");
        model.add("dos.writeBoolean(true);");
        model.add("dos.writeUTF(whereClause);");
        model.add("} else {");
        model.add("dos.writeBoolean(false);");
        model.closeBlock("}");
        model.add("} catch(Exception e){");
        model.add("logger.error(e.getMessage(),e);");
        model.add("throw e;");
        model.add("}");
        model.add("logger.debug(\"Successfully persisted : \" + getClass().getName());");
        model.closeBlock( "}" );
        
        model.openBlock("public void restore(DataInputStream dis) throws Exception { " );
        model.add("logger.debug(\"Trying to restore ...Inside restore method of: \" + getClass().getName());");
        model.add("try {");
        model.add("boolean hasWhereClause = dis.readBoolean();");
        model.openBlock("if(hasWhereClause) {");
        model.add("this.whereClause = dis.readUTF();");
        model.add("} else {");
        model.add("this.whereClause = null;");
        model.closeBlock("}");
        model.add("} catch(Exception e){");
        model.add("logger.error(e.getMessage(),e);");
        model.add("throw e;");
        model.add("}");
        model.add("logger.debug(\"Successfully restored..: \" + getClass().getName());");
        model.closeBlock( "}" );
        
        model.closeBlock("}"); // end of class.
        
        // now write it to file.
        model.persist();
        model.close();
    }
    
    /**
     * generate method for table java code generation.
     * @param mWorkingDir File where the code has to be generated.
     * @param packageName String
     * @param tableDesc TableDescriptor
     * @param otdName String
     * @param useFullTableName boolean
     * @throws Exception 
     */
    public static void generate(File mWorkingDir, String packageName, TableDescriptor tableDesc, String otdName, boolean useFullTableName) throws Exception {
        
        // The class name qualifies the static field because the parameter of the same name hides
        // it. These static assignments must come before every add call below, since the request
        // generators read them.
        SqlserverTableWSClassGenerator.mWorkingDir = mWorkingDir;
        
        useFullName = useFullTableName;
        
        // With the full-name flag, catalog host\db, schema dbo and name Orders give db.dbo.Orders.
        // Without the flag, the result is just Orders.
        tableName = getObjectName(tableDesc.getCatalog(), tableDesc.getSchema(), tableDesc.getName(), useFullName);
        // tableJavaName drives every request class name, such as OrdersSelectOneTableRequest for a
        // Java name of Orders.
        tableJavaName = tableDesc.getJavaName();
        
        // The three select groups are generated for every object, whatever its type.
        addTableWSSelectOneReqRespClasses(packageName,tableDesc,otdName);
        addTableSelectMultipleReqRespClass(tableDesc,packageName,otdName);
        addTableWSSelectAllReqRespClass(tableDesc,packageName,otdName);
        String type = tableDesc.getType();
        
        // Insert, update and delete classes are generated only when the type is non-null and is
        // not VIEW in any letter case. A view or a null type therefore gets only the eleven select
        // files, while any other type gets twenty files in all.
        if(null!= type && !type.equalsIgnoreCase("VIEW")) {
            addTableWSInsertReqRespClass( tableDesc, packageName, otdName);
            addTableWSUpdateReqRespClass( tableDesc, packageName, otdName);
            addTableWSDeleteReqRespClass( tableDesc, packageName, otdName);
        }
        
    }
        
    /**
     * Writes the delete request file, then the delete response wrapper and its Type file.
     */
    private static void addTableWSDeleteReqRespClass(TableDescriptor tableDesc, String packageName, String otdName ) throws Exception {
        
        addTableWSDeleteRequestClass( tableDesc, packageName, otdName );
        addTableWSDeleteResponseClass( tableDesc, packageName, otdName );
    }
    
    /**
     * Emits the delete response wrapper and its Type class, which holds only an int rowCount. The
     * wrapper persists and restores through object streams, like the other response wrappers.
     */
    private static void addTableWSDeleteResponseClass( TableDescriptor tableDesc, String 
            packageName, String otdName ) throws Exception {
        
        String tableJavaName = tableDesc.getJavaName();
        String className = tableJavaName + TABLE_DELETE_RESPONSE_TAG;
        OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir, className + ".java")), "UTF-8");
        JavaClassSourceBuilder model = new JavaClassSourceBuilder( osw );
        
        model.add( "package " + packageName + ";" );
        
        model.add("import com.cyvonor.connector.persistence.bpel.PersistableMessage;");
        model.add("import java.io.DataInputStream;");
        model.add("import java.io.DataOutputStream;");
        model.add("import java.io.ObjectInputStream;");
        model.add("import java.io.ObjectOutputStream;");
        model.add("import java.io.IOException;");
        model.add("import java.util.HashMap;");
        model.add("import com.cyvonor.connector.logging.Logger;");
        model.add("import com.cyvonor.connector.logging.LogFactory;");
        
        // define the class
        model.openBlock( "public class " + className + " implements PersistableMessage {");
        model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.DB.Sqlserver.\" + getClass().getName());");
        // The wrapper's response field is typed by the Type class emitted further down in this
        // method, so both files must exist for the wrapper to compile.
        model.add( "private " + tableJavaName + TABLE_DELETE_RESPONSE_TAG + "Type " + " response;");
        
        model.openBlock( "public " + className + "() {" );
        model.add(" response = new " +  tableJavaName + TABLE_DELETE_RESPONSE_TAG + "Type();" );
        model.closeBlock("}" );
        
        model.openBlock( "public " + className + "( " + tableJavaName + TABLE_DELETE_REQUEST_TAG + " request) {" );
        model.add("//do something here later." );
        model.closeBlock( "}" );
        
        model.openBlock( "public void setOutput(" + tableJavaName + TABLE_DELETE_RESPONSE_TAG + "Type res){" );
        model.add("this.response = res;" );
        model.closeBlock( "}" );
        
        model.openBlock( "public "+ tableJavaName + TABLE_DELETE_RESPONSE_TAG + "Type " + "getOutput() {" );
        model.add("return this.response;" );
        model.closeBlock( "}" );
        
        model.openBlock("public void persist(DataOutputStream dos) throws Exception { " );
        model.add("try {");
        model.add("ObjectOutputStream out = new ObjectOutputStream(dos);");
        model.add("logger.debug(\"Persisting..: \" + getClass().getName());");
        model.add("response.persist(out);");
        model.add("out.close();");
        model.add("} catch(Exception e){");
        model.add("logger.error(e.getMessage(),e);");
        model.add("throw e;");
        model.add("}");
        model.add("logger.debug(\"Successfully persisted..: \" + getClass().getName());");
        model.closeBlock( "}" );
        
        model.openBlock("public void restore(DataInputStream dis) throws Exception { " );
        model.add("logger.debug(\"Trying to restore..: \" + getClass().getName());");
        model.add("try {");
        model.add("ObjectInputStream in = new ObjectInputStream(dis);");
        model.add("response.restore(in);");
        model.add("in.close();");
        model.add("} catch(Exception e){");
        model.add("logger.error(e.getMessage(),e);");
        model.add("throw e;");
        model.add("}");
        model.add("logger.debug(\"Successfully restored..: \" + getClass().getName());");
        model.closeBlock( "}" );
        
        model.closeBlock("}"); // end of class.
                
        model.persist();
        model.close();
        
        // The delete Type class holds the number of affected rows. rowCount starts at 0 until
        // setrowCount is called.
        className = tableJavaName + TABLE_DELETE_RESPONSE_TAG + "Type";
        osw =  new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir,className + ".java")), "UTF-8");
        model = new JavaClassSourceBuilder( osw );
        model.add( "package " + packageName + ";" );
        model.add("import java.io.ObjectInputStream;");
        model.add("import java.io.ObjectOutputStream;");
        model.add("import java.io.IOException;");
        model.add("import java.util.HashMap;");
        
        model.openBlock("public class " + className + "{");
        model.add("private HashMap columnNames = new HashMap();");
        model.add("private int rowCount;");
        
        model.openBlock("public " + className + "() {");
        model.add("this.rowCount = 0;");
        model.closeBlock("}");
        
        model.openBlock("public void setrowCount(int rowCount) {" );
        model.add("this.rowCount = rowCount;");
        model.closeBlock("}");
        
        model.openBlock("public int getrowCount() {");
        model.add("return this.rowCount;");
        model.closeBlock("}" );
        
        model.openBlock("public void persist(java.io.ObjectOutputStream out) throws IOException {" );
        // The int count is written as four bytes of data inside the object stream, and restore
        // reads it back with readInt.
        model.add("out.writeInt(this.rowCount);");
        model.closeBlock("}" );
        
        model.openBlock("public void restore(java.io.ObjectInputStream in)throws IOException, ClassNotFoundException {");
        model.add("this.rowCount = in.readInt();");
        model.closeBlock("}");
        model.closeBlock("}");
        
        model.persist();
        model.close();
    }
    
    /**
     * Writes the update request file, then the update response wrapper and its Type file.
     */
    private static void addTableWSUpdateReqRespClass(TableDescriptor tableDesc, String packageName, String otdName ) throws Exception {
        
        addTableWSUpdateRequestClass( tableDesc, packageName, otdName );
        addTableWSUpdateResponseClass( tableDesc, packageName, otdName );        
    }
    
    /**
     * Emits the update response wrapper and its Type class. The Type has the same shape as the
     * delete one: an int rowCount starting at 0, written with writeInt in persist and read with
     * readInt in restore.
     */
    private static void addTableWSUpdateResponseClass( TableDescriptor tableDesc, String 
            packageName, String otdName ) throws Exception {
        
        String tableJavaName = tableDesc.getJavaName();
        String className = tableJavaName + TABLE_UPDATE_RESPONSE_TAG;
        OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir, className + ".java")), "UTF-8");
        JavaClassSourceBuilder model = new JavaClassSourceBuilder( osw );
        
        model.add( "package " + packageName + ";" );
        
        model.add("import com.cyvonor.connector.persistence.bpel.PersistableMessage;");
        model.add("import java.io.DataInputStream;");
        model.add("import java.io.DataOutputStream;");
        model.add("import java.io.ObjectInputStream;");
        model.add("import java.io.ObjectOutputStream;");
        model.add("import java.io.IOException;");
        model.add("import java.util.HashMap;");
        model.add("import com.cyvonor.connector.logging.Logger;");
        model.add("import com.cyvonor.connector.logging.LogFactory;");
        
        // define the class
        model.openBlock( "public class " + className + " implements PersistableMessage {");
        model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.DB.Sqlserver.\" + getClass().getName());");
        model.add( "private " + tableJavaName + TABLE_UPDATE_RESPONSE_TAG + "Type " + " response;");
        
        model.openBlock( "public " + className + "() {" );
        model.add(" response = new " +  tableJavaName + TABLE_UPDATE_RESPONSE_TAG + "Type();" );
        model.closeBlock("}" );
        
        // The request-taking constructor has an empty body, so a wrapper built with it has no
        // response until setOutput is called.
        model.openBlock( "public " + className + "( " + tableJavaName + TABLE_UPDATE_REQUEST_TAG + " request) {" );
        model.closeBlock( "}" );
        
        model.openBlock( "public void setOutput(" + tableJavaName + TABLE_UPDATE_RESPONSE_TAG + "Type res){" );
        model.add("this.response = res;" );
        model.closeBlock( "}" );
        
        model.openBlock( "public "+ tableJavaName + TABLE_UPDATE_RESPONSE_TAG + "Type " + "getOutput() {" );
        model.add("return this.response;" );
        model.closeBlock( "}" );
        
        model.openBlock("public void persist(DataOutputStream dos) throws Exception { " );
        model.add("logger.debug(\"Trying to persist ..: \" + getClass().getName());");
        model.add("try {");
        model.add("ObjectOutputStream out = new ObjectOutputStream(dos);");
        model.add("response.persist(out);");
        model.add("out.close();");
        model.add("} catch(Exception e){");
        model.add("logger.error(e.getMessage(),e);");
        model.add("throw e;");
        model.add("}");
        model.add("logger.debug(\"Successfully persisted..: \" + getClass().getName());");
        model.closeBlock( "}" );
        
        model.openBlock("public void restore(DataInputStream dis) throws Exception { " );
        model.add("logger.debug(\"Trying to restore..: \" + getClass().getName());");
        model.add("try {");
        model.add("ObjectInputStream in = new ObjectInputStream(dis);");
        model.add("response.restore(in);");
        model.add("in.close();");
        model.add("} catch(Exception e){");
        model.add("logger.error(e.getMessage(),e);");
        model.add("throw e;");
        model.add("}");
        model.add("logger.debug(\"Successfully restored..: \" + getClass().getName());");
        model.closeBlock( "}" );
        
        model.closeBlock("}"); // end of class.
        model.persist();
        model.close();
        
        className = tableJavaName + TABLE_UPDATE_RESPONSE_TAG + "Type";
        osw =  new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir,className + ".java")), "UTF-8");
        model = new JavaClassSourceBuilder( osw );
        model.add( "package " + packageName + ";" );
        
        model.add("import java.io.ObjectInputStream;");
        model.add("import java.io.ObjectOutputStream;");
        model.add("import java.io.IOException;");
        model.add("import java.util.HashMap;");
        
        model.openBlock("public class " + className + "   {");
        model.add("private HashMap columnNames = new HashMap();");
        model.add("private int rowCount;");
        
        model.openBlock("public " + className + "() {");
        model.add("this.rowCount = 0;");
        model.closeBlock("}");
        
        model.openBlock("public void setrowCount(int rowCount) {" );
        model.add("this.rowCount = rowCount;");
        model.closeBlock("}");
        
        model.openBlock("public int getrowCount() {");
        model.add("return this.rowCount;");
        model.closeBlock("}" );
        
        model.openBlock("public void persist(java.io.ObjectOutputStream out) throws IOException {" );
        model.add("out.writeInt(this.rowCount);");
        model.closeBlock("}" );
        
        model.openBlock("public void restore(java.io.ObjectInputStream in)throws IOException, ClassNotFoundException {");
        model.add("this.rowCount = in.readInt();");
        model.closeBlock("}");
        model.closeBlock("}");
        
        model.persist();
        model.close();
    }
    
    /**
     * Writes the insert request file, then the insert response wrapper and its Type file.
     */
    private static void addTableWSInsertReqRespClass( TableDescriptor tableDesc, String packageName, String otdName) throws Exception {
        addTableWSInsertRequestClass( tableDesc, packageName, otdName );
        addTableWSInsertResponseClass( tableDesc, packageName, otdName );
    }
    
    /**
     * Emits the insert response wrapper and a Type class holding a single boolean status. status
     * is false until setstatus is called and is persisted as one boolean.
     */
    private static void addTableWSInsertResponseClass( TableDescriptor tableDesc, String
            packageName, String otdName) throws Exception {
        
        String tableJavaName = tableDesc.getJavaName();
        String className = tableJavaName + TABLE_INSERT_RESPONSE_TAG;
        OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir, className + ".java")), "UTF-8");
        JavaClassSourceBuilder model = new JavaClassSourceBuilder( osw );
        
        model.add( "package " + packageName + ";" );
        
        model.add("import com.cyvonor.connector.persistence.bpel.PersistableMessage;");
        model.add("import java.io.DataInputStream;");
        model.add("import java.io.DataOutputStream;");
        model.add("import java.io.ObjectInputStream;");
        model.add("import java.io.ObjectOutputStream;");
        model.add("import java.io.IOException;");
        model.add("import java.util.HashMap;");
        model.add("import com.cyvonor.connector.logging.Logger;");
        model.add("import com.cyvonor.connector.logging.LogFactory;");
        
        // define the class
        model.openBlock( "public class " + className + " implements PersistableMessage {");
        model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.DB.Sqlserver.\" + getClass().getName());");
        model.add( "private " + tableJavaName + TABLE_INSERT_RESPONSE_TAG + "Type " + " response;");
        
        model.openBlock( "public " + className + "() {" );
        model.add(" response = new " +  tableJavaName + TABLE_INSERT_RESPONSE_TAG + "Type();" );
        model.closeBlock("}" );
        
        model.openBlock( "public " + className + "( " + tableJavaName + TABLE_INSERT_REQUEST_TAG + " request) {" );
        model.add("//do something here later." );
        model.closeBlock( "}" );
        
        model.openBlock( "public void setOutput(" + tableJavaName + TABLE_INSERT_RESPONSE_TAG + "Type res){" );
        model.add("this.response = res;" );
        model.closeBlock( "}" );
        
        model.openBlock( "public "+ tableJavaName + TABLE_INSERT_RESPONSE_TAG + "Type " + "getOutput() {" );
        model.add("return this.response;" );
        model.closeBlock( "}" );
        
        model.openBlock("public void persist(DataOutputStream dos) throws Exception { " );
        model.add("logger.debug(\"Trying to persist ..: \" + getClass().getName());");
        model.add("try {");
        model.add("ObjectOutputStream out = new ObjectOutputStream(dos);");
        model.add("response.persist(out);");
        model.add("out.close();");
        model.add("} catch(Exception e){");
        model.add("logger.error(e.getMessage(),e);");
        model.add("throw e;");
        model.add("}");
        model.add("logger.debug(\"Successfully persisted..: \" + getClass().getName());");
        model.closeBlock( "}" );
        
        model.openBlock("public void restore(DataInputStream dis) throws Exception { " );
        model.add("logger.debug(\"Trying to restore..: \" + getClass().getName());");
        model.add("try {");
        model.add("ObjectInputStream in = new ObjectInputStream(dis);");
        model.add("response.restore(in);");
        model.add("in.close();");
        model.add("} catch(Exception e){");
        model.add("logger.error(e.getMessage(),e);");
        model.add("throw e;");
        model.add("}");
        model.add("logger.debug(\"Successfully restored..: \" + getClass().getName());");
        model.closeBlock( "}" );
        model.closeBlock("}"); // end of class.
        model.persist();
        model.close();
        
        
        
        className = tableJavaName + TABLE_INSERT_RESPONSE_TAG + "Type";
        osw =  new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir, className + ".java")), "UTF-8");
        model = new JavaClassSourceBuilder( osw );
        model.add( "package " + packageName + ";" );
        // The Type's persist and restore name the object stream classes with their full package
        // names, so only HashMap and IOException are imported.
        model.add("import java.util.HashMap;");
        
        model.add("import java.io.IOException;");
        model.openBlock("public class " + className + "  {");
        model.add("private HashMap columnNames = new HashMap();"); 
        // status has package access in the generated class rather than being private like the
        // other fields. Code in the same package can read it without calling getstatus.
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
        
        model.openBlock("public void restore(java.io.ObjectInputStream in)throws IOException, ClassNotFoundException {");
        model.add("this.status = in.readBoolean();");
        model.closeBlock("}");
        model.closeBlock("}");
        
        model.persist();
        model.close();

    }
    
    /**
     * Writes the select-all request, which reads the static names, then the three select-all
     * response files, which read the descriptor.
     */
    private static void addTableWSSelectAllReqRespClass(TableDescriptor tableDesc, String packageName, String otdName ) throws Exception {
        
        addTableWSSelectAllRequestClass(packageName,otdName);
        addTableWSSelectAllResponseClass(tableDesc, packageName);
        
    }
    
    // for select all
    private static void addTableWSSelectAllResponseClass( TableDescriptor tableDesc, String packageName) throws Exception {
        
        // javaName is the table's Java name, the same value the static tableJavaName holds
        // when called from generate.
        String javaName = tableDesc.getJavaName();
        // Emits the select-all response wrapper, its TypeList and its row Type. They have the same
        // shapes as the select-multiple response files, with SelectAllTableResponse in every
        // generated name in place of SelectMultipleTableResponse.
        String className =  javaName + TABLE_SELECTALL_RESPONSE_TAG;
        OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir,
                className + ".java")), "UTF-8");
        JavaClassSourceBuilder model = new JavaClassSourceBuilder( osw );
        model.add( "package " + packageName + ";" );
        model.add("import com.cyvonor.connector.persistence.bpel.PersistableMessage;");
        
        model.add("import java.io.DataInputStream;");
        model.add("import java.io.DataOutputStream;");
        model.add("import java.io.ObjectInputStream;");
        model.add("import java.io.ObjectOutputStream;");
        model.add("import java.io.IOException;");
        model.add("import java.util.HashMap;");
        model.add("import com.cyvonor.connector.logging.Logger;");
        model.add("import com.cyvonor.connector.logging.LogFactory;");
        
        // define the class
        model.openBlock( "public class "+ className +" implements PersistableMessage {" );
        model.add("private Logger logger = LogFactory.getLogger(\"STC.eWay.DB.Sqlserver.\" + getClass().getName());");
        model.add( "private " + javaName + TABLE_SELECTALL_RESPONSE_TAG + "TypeList " + " response;");
        
        model.openBlock( "public " + className + "() {" );
        model.add(" response = new " +  javaName + TABLE_SELECTALL_RESPONSE_TAG + "TypeList();" );
        model.closeBlock("}" );
        
        // The request-taking constructor leaves response unset, so setOutput must supply a
        // TypeList before getOutput or persist is used on such an instance.
        model.openBlock( "public " + className + "( " + javaName + TABLE_SELECTALL_REQUEST_TAG + " request) {" );
        model.closeBlock( "}" );
        
        model.openBlock( "public void setOutput(" + javaName + TABLE_SELECTALL_RESPONSE_TAG + "TypeList res){" );
        model.add("this.response = res;" );
        model.closeBlock( "}" );
        
        model.openBlock( "public "+ javaName + TABLE_SELECTALL_RESPONSE_TAG + "TypeList " + "getOutput() {" );
        model.add("return this.response;" );
        model.closeBlock( "}" );
        
        model.openBlock("public void persist(DataOutputStream dos) throws Exception { " );
        model.add("logger.debug(\"Trying to persist..: \" + getClass().getName());");
        model.add("try {");
        // As in the other wrappers, the object stream header goes first and out.close also closes
        // dos. restore must wrap dis at the same point to read the TypeList back.
        model.add("ObjectOutputStream out = new ObjectOutputStream(dos);");
        model.add("response.persist(out);");
        model.add("out.close();");
        model.add("} catch(Exception e){");
        model.add("logger.error(e.getMessage(),e);");
        model.add("throw e;");
        model.add("}");
        model.add("logger.debug(\"Successfully persisted..: \" + getClass().getName());");
        model.closeBlock( "}" );
        
        model.openBlock("public void restore(DataInputStream dis) throws Exception { " );
        model.add("logger.debug(\"Trying to restore..: \" + getClass().getName());");
        model.add("try {");
        model.add("ObjectInputStream in = new ObjectInputStream(dis);");
        model.add("response.restore(in);");
        model.add("in.close();");
        model.add("} catch(Exception e){");
        model.add("logger.error(e.getMessage(),e);");
        model.add("throw e;");
        model.add("}");
        model.add("logger.debug(\"Successfully restored..: \" + getClass().getName());");
        model.closeBlock( "}" );
        
        model.closeBlock("}"); // end of class.
        
        // now write it to file.
        model.persist();
        model.close();
        
        className  = javaName + TABLE_SELECTALL_RESPONSE_TAG + "TypeList";
        osw =  new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir, className + ".java")), "UTF-8");
        model = new JavaClassSourceBuilder( osw );
        model.add( "package " + packageName + ";" );
        model.add("import java.util.Vector;");
        model.add("import java.io.ObjectInputStream;");
        model.add("import java.io.ObjectOutputStream;");
        model.add("import java.io.IOException;");
        model.add("import java.util.HashMap;");
       
        model.openBlock("public class " + className + " {" );
        model.openBlock("public " + className + "() {");
        model.add("responseCollection = new Vector();");
        model.closeBlock("}");
        model.add("private Vector responseCollection;");
        model.add("private long rowCount;");
        model.add("private HashMap columnNames = new HashMap();");
        model.openBlock("public void setrowCount(long rowCnt) {");
        model.add("rowCount = rowCnt;");
        model.closeBlock("}");
        
        model.openBlock("public long getrowCount() { ");
        model.add("return rowCount;");
        model.closeBlock("}");
        
        model.openBlock("public int count" + javaName + TABLE_SELECTALL_RESPONSE_TAG + "TypeList() { ");
        model.add("return this.responseCollection.size();");
        model.closeBlock("}");
        
        model.openBlock("public void set" + javaName + TABLE_SELECTALL_RESPONSE_TAG + "TypeList (int index, " + javaName + TABLE_SELECTALL_RESPONSE_TAG +"Type result) {");
        model.add("responseCollection.set(index, result);");
        model.closeBlock("}");
        
        model.openBlock("public void set" + javaName + TABLE_SELECTALL_RESPONSE_TAG + "TypeList (" + javaName + TABLE_SELECTALL_RESPONSE_TAG + "Type [] responses) {");
        model.openBlock("for (int i=0;i < responses.length; i++) {");
        model.add("responseCollection.add (responses[i]);");
        model.closeBlock("}");
        model.closeBlock("}");
        
        model.openBlock("public " + javaName + TABLE_SELECTALL_RESPONSE_TAG + "Type[] get" + javaName + TABLE_SELECTALL_RESPONSE_TAG + "TypeList() {");
        model.openBlock("if(responseCollection != null) {");
        model.add(javaName + TABLE_SELECTALL_RESPONSE_TAG + "Type [] responses = new " + javaName + TABLE_SELECTALL_RESPONSE_TAG + "Type [responseCollection.size()];");
        model.openBlock("for(int i=0; i<responseCollection.size(); i++) {");
        model.add("responses[i] = (" + javaName + TABLE_SELECTALL_RESPONSE_TAG + "Type) " + "responseCollection.get(i);");
        model.closeBlock("}");
        model.add("return responses;");
        model.closeBlock("}");
        model.add("return null;");
        model.closeBlock("}");
        
        model.openBlock("public " + javaName + TABLE_SELECTALL_RESPONSE_TAG + "Type get" + javaName + TABLE_SELECTALL_RESPONSE_TAG + "TypeList (int index) {");
        model.add("return (" + javaName + TABLE_SELECTALL_RESPONSE_TAG + "Type)responseCollection.get(index);");
        model.closeBlock("}");
        
        model.openBlock("public void add" + javaName + TABLE_SELECTALL_RESPONSE_TAG + "TypeList (" + javaName + TABLE_SELECTALL_RESPONSE_TAG + "Type response) {");
        model.add("responseCollection.add(response);");
        model.closeBlock("}");
        
        model.openBlock("public void persist(java.io.ObjectOutputStream out) throws IOException {");
        // The Vector size is written as a long, followed by each row. An empty list writes only a
        // count of 0, and restore then creates no rows.
        model.add("out.writeLong(responseCollection.size());");
        model.add("for(int i=0; i< responseCollection.size(); i++) {");
        // The element class name here comes from the static tableJavaName, not javaName. The
        // two are equal when generate has set the static from the same descriptor.
        model.add("((" + tableJavaName + TABLE_SELECTALL_RESPONSE_TAG +  "Type)responseCollection.get(i)).persist(out);");
        model.add("}");
        model.closeBlock("}");
        
        model.openBlock("public void restore(java.io.ObjectInputStream in)throws IOException, ClassNotFoundException {");
        model.add("this.rowCount = in.readLong();");
        model.add("int count = new Long(this.rowCount).intValue();");
        model.add("for(int i=0; i<count; i++) {");
        // As in persist above, the element class name is built from the static tableJavaName,
        // which must equal javaName for the generated file to compile.
        model.add(tableJavaName + TABLE_SELECTALL_RESPONSE_TAG +  "Type respType = new " + tableJavaName + TABLE_SELECTALL_RESPONSE_TAG + "Type();");
        model.add("respType.restore(in);");
        model.add("responseCollection.add(respType);");
        model.add("}");
        model.closeBlock("}");
        
        model.closeBlock("}");
        
        model.persist();
        model.close();
        
        
        // The select-all row Type is built the same way as the select-multiple one: per-column
        // fields, flags, accessors and the columnNames() map. Its persisted form is only the
        // column values.
        className = javaName + TABLE_SELECTALL_RESPONSE_TAG + "Type";
        osw =  new OutputStreamWriter(new FileOutputStream(new File(mWorkingDir,className + ".java")), "UTF-8");
        model = new JavaClassSourceBuilder( osw );
        model.add( "package " + packageName + ";" );
        model.add("import java.util.Map;");
        
        model.add("import java.io.ObjectInputStream;");
        model.add("import java.io.ObjectOutputStream;");
        model.add("import java.io.IOException;");
        model.add("import java.util.HashMap;");
       
        model.openBlock("public class " + className + " {");
        model.openBlock("public " + className + "() {");
        model.closeBlock("}");
                 
        model.add("private HashMap columnNames = new HashMap();");
        
        addTableResultSet(tableDesc,model);
        
        model.openBlock("public void persist(java.io.ObjectOutputStream out) throws IOException {");
        persistTableColumns(tableDesc,model);
        model.closeBlock("}");
        
        model.openBlock("public void restore(java.io.ObjectInputStream in)throws IOException, ClassNotFoundException {");
        restoreTableColumns(tableDesc,model);
        model.closeBlock("}");
        
        model.closeBlock("}");
        
        model.persist();
        model.close();
    
    }
    
    /**
     * Writes the select-multiple request, which reads the static names, then the three
     * select-multiple response files, which read the descriptor.
     */
    private  static void addTableSelectMultipleReqRespClass(TableDescriptor tableDesc, String packageName, String otdName) throws Exception {
        addTableSelectMultipleRequestClass(packageName, otdName);
        addTableWSSelectMultipleResponseClass(tableDesc, packageName);
    }
    
    /**
     * Builds the table name embedded in request classes. Without the full-name flag it returns
     * baseName. With the flag, a non-blank catalog together with a non-blank schema gives
     * catalog.schema.base. A non-blank catalog with a blank schema gives only the base name, not
     * catalog.base. A blank catalog gives schema.base, or just the base name when the schema is
     * blank too.
     */
    private static String getObjectName(String catalogName, String schemaName, String baseName, boolean useFullName) {
        
        if(useFullName) {
            // keep only the part of the catalog name after a backslash; a null catalog is blank
            int index = catalogName == null ? -1 : catalogName.indexOf("\\");
            String catalog = null;
            // index > 0 leaves a backslash in first position alone: \db stays \db, while host\db
            // becomes db. The value -1, from a null catalog or one with no backslash, keeps the
            // catalog unchanged.
            if( index > 0 ) {
                catalog = catalogName.substring(index+1);
            } else {
                catalog = catalogName;
            }
            
            if(!isEmpty(catalog) ) {
                if(!isEmpty(schemaName)) {
                    return catalog+"."+schemaName+"."+baseName;
                }
                 // A catalog with no schema falls back to the bare base name rather than a
                 // two-part name.
                 return baseName;
            }
          
            // Reached only when the catalog is null or blank; with schema dbo and name Orders this
            // returns dbo.Orders.
            if(!isEmpty(schemaName)) {
                return schemaName+"."+baseName;
            }
            return baseName;
        } // end of if
        return baseName;
    }
    
    /**
     * Checks whether a string is null or blank.
     * @return boolean
     * @param str String
     */
    private static boolean isEmpty(String str) {
        // trim makes whitespace-only strings count as empty, so a schema of a single space is
        // treated like null.
        if(str == null || str.trim().length() == 0)
            return true;
        return false;
    }    
    
}
