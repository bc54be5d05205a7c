/*
 * Turns an OTD's metadata into a compiled jar. generate analyzes the OTD with Memento and reads
 * its tables, procedures and prepared statements into descriptors, taking Java names from the
 * grove's first tree. It writes a root class and one class per object into a temporary src
 * directory. The root holds one instance of each child class and gives them the JDBC connection
 * through jdbcConnection; each child keeps one open statement and result set. The WS message
 * classes go into the same directory, one javac run compiles everything against the jars of
 * API_CLASSES, and the jar goes to the target directory.
 */
package com.cyvonor.sqlserver.codegen;

import com.cyvonor.otd.codegen.Generator;
import com.cyvonor.otd.forest.OtdMetaContainer;
import com.cyvonor.otd.forest.OtdWood;
import com.cyvonor.sqlserver.builder.Memento;
import com.cyvonor.sqlserver.builder.Parameter;
import com.cyvonor.sqlserver.builder.PrepStmt;
import com.cyvonor.sqlserver.builder.Procedure;
import com.cyvonor.sqlserver.builder.ResultSetColumn;
import com.cyvonor.sqlserver.builder.ResultSetColumns;
import com.cyvonor.sqlserver.builder.Table;
import com.cyvonor.sqlserver.builder.TableColumn;
import com.cyvonor.sqlserver.builder.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * Code generator of the SQL Server database OTD (the OTD type the wizard sets). It reads the
 * tables, procedures and prepared statements from the OTD's seeds and their Java names from its
 * grove, writes the OTD classes (the root class, one class per table, procedure and prepared
 * statement, running their SQL through the application connection's JDBC connection) and the
 * message classes of the three WS class generators, compiles them and writes
 * <code>&lt;OTD name&gt;.jar</code>.
 */
public class DBOtdGenerator implements Generator, DBCodeGenConstants {

    /** classes whose jars the OTD classes compile against */
    private static final String[] API_CLASSES = {
        "com.cyvonor.otd.runtime.OtdRoot",
        "com.cyvonor.connector.appconn.db.DbOtd",
        "com.cyvonor.connector.sqlserveradapter.appconn.SqlserverApplicationConnection",
        "com.cyvonor.connector.appconn.common.ApplicationConnectionException",
        "com.cyvonor.connector.logging.Logger",
        "com.cyvonor.connector.persistence.bpel.PersistableMessage",
        "com.cyvonor.sqlserver.codegen.BPELDataTypeUtil"
    };

    /**
     * Pairs of a Java type as written in source and the java.sql.Types constant name that
     * registerOutParameter uses for it; sqlType matches by exact string, so a boxed type such as
     * java.lang.Integer falls through to OTHER.
     */
    private static final String[][] SQL_TYPES = {
        {"int", "INTEGER"}, {"long", "BIGINT"}, {"short", "SMALLINT"}, {"byte", "TINYINT"},
        {"boolean", "BIT"}, {"float", "REAL"}, {"double", "DOUBLE"},
        {"java.lang.String", "VARCHAR"}, {"java.math.BigDecimal", "DECIMAL"},
        {"java.sql.Timestamp", "TIMESTAMP"}, {"java.sql.Date", "DATE"}, {"java.sql.Time", "TIME"},
        {"byte[]", "VARBINARY"}
    };

    /**
     * Holds no state, as all fields are static constants: each generate call works only on its
     * arguments and a fresh temporary directory, so one instance can be reused.
     */
    public DBOtdGenerator() {
    }

    /**
     * name of the jar generate writes.
     * @param meta the OTD
     * @return &lt;OTD name&gt;.jar
     */
    public String getJarFileName(OtdMetaContainer meta) {
        // generate writes the jar under this same name, so the name reported here is the file that
        // appears in the target directory.
        return meta.getOtdName() + ".jar";
    }

    /**
     * generates, compiles and jars the OTD's classes into dir.
     * @param meta the OTD
     * @param dir target directory
     * @throws Exception
     */
    public void generate(OtdMetaContainer meta, File dir) throws Exception {
        String pkg = meta.getPackageName();
        String otdClass = meta.getOtdGrove().getJavaName();
        // Only the grove's first tree supplies Java names; with no trees top is null, child
        // returns null for every lookup, and column and result-set names all fall back to
        // Utils.toJavaName.
        OtdWood top = meta.getOtdGrove().getTrees().isEmpty() ? null
            : (OtdWood) meta.getOtdGrove().getTrees().get(0);
        // Memento reads the tables, procedures, prepared statements and the full-name flags from
        // the OTD's seeds; analyze is called before any of its getters below.
        Memento m = new Memento();
        m.analyze(meta);
        // When set, the generated SQL names tables (and, with the second flag, procedures) as
        // schema-qualified through qualified; otherwise only the bracketed name is used.
        boolean useFullName = m.getUseFullTableName();
        boolean useFullProcName = m.getUseFullProcedureName();

        List tables = new ArrayList();
        List procs = new ArrayList();
        List stmts = new ArrayList();
        // Copying each map into a TreeMap orders the objects by map key, so the root's fields and
        // the generated files come out in the same order on every run for the same OTD.
        for (Iterator it = new TreeMap(m.getTables()).values().iterator(); it.hasNext();) {
            tables.add(readTable((Table) it.next(), top));
        }
        for (Iterator it = new TreeMap(m.getProcedures()).values().iterator(); it.hasNext();) {
            procs.add(readProcedure((Procedure) it.next(), top));
        }
        for (Iterator it = new TreeMap(m.getPrepStmts()).values().iterator(); it.hasNext();) {
            stmts.add(readPreparedStmt((PrepStmt) it.next(), top));
        }

        // Sources and classes go to a fresh temporary directory, so files from earlier runs are
        // never compiled or jarred; compile passes every file in src to javac.
        File work = java.nio.file.Files.createTempDirectory("otd").toFile();
        File src = new File(work, "src");
        File classes = new File(work, "classes");
        src.mkdirs();
        classes.mkdirs();
        // The finally deletes the working directory even when writing, compiling or jarring
        // throws, and the exception still reaches the caller.
        try {
            // The root and child classes refer to each other but are compiled in one javac run, so
            // the order in which their sources are written does not matter.
            writeRoot(src, pkg, otdClass, tables, procs, stmts);
            for (Iterator it = tables.iterator(); it.hasNext();) {
                TableDescriptor t = (TableDescriptor) it.next();
                writeTable(src, pkg, otdClass, t, useFullName);
                // The message classes are written into the same src directory, so they are
                // compiled and jarred together with the OTD classes.
                SqlserverTableWSClassGenerator.generate(src, pkg, t, otdClass, useFullName);
            }
            for (Iterator it = procs.iterator(); it.hasNext();) {
                ProcedureDescriptor p = (ProcedureDescriptor) it.next();
                // Procedures take the procedure-name flag for their call text, while tables take
                // the table-name flag.
                writeProcedure(src, pkg, otdClass, p, useFullProcName);
                SqlserverProcWSClassGenerator.generate(src, pkg, p, otdClass);
            }
            for (Iterator it = stmts.iterator(); it.hasNext();) {
                PreparedStmtDescriptor s = (PreparedStmtDescriptor) it.next();
                writePreparedStmt(src, pkg, otdClass, s);
                SqlserverPrepStmtWSClassGenerator.generate(src, pkg, s, otdClass);
            }
            // A compile failure throws here, before dir gets any jar.
            compile(src, classes);
            dir.mkdirs();
            // dir is created if needed; an existing jar of the same name is overwritten.
            jar(classes, new File(dir, getJarFileName(meta)));
        } finally {
            delete(work);
        }
    }

    // ---- the OTD's objects (read from its seeds by Memento) with Java names from the grove

    private TableDescriptor readTable(Table table, OtdWood top) {
        TableDescriptor t = new TableDescriptor();
        readObject(t, table.getName(), table.getJavaName(), table.getCatalog(), table.getSchema());
        t.setType(table.getType());
        // The table's grove node is found by its Java name, and that node's children give the
        // columns' Java names.
        OtdWood node = child(top, t.getJavaName());
        ArrayList cols = new ArrayList();
        TableColumn[] columns = table.getColumns();
        // A null column array yields a table with no columns; only selected columns become
        // descriptors, so unselected ones get no field, accessor or SQL in the generated class.
        for (int j = 0; columns != null && j < columns.length; j++) {
            if (columns[j].getIsSelected()) {
                cols.add(readChild(new ColumnDescriptor(), columns[j].getName(), columns[j].getJavaType(),
                    columns[j].getSqlType(), node));
            }
        }
        t.setColumns(cols);
        // The count is taken from the same list, so the two always agree.
        t.setNumColumns(cols.size());
        return t;
    }

    private ProcedureDescriptor readProcedure(Procedure proc, OtdWood top) {
        ProcedureDescriptor p = new ProcedureDescriptor();
        readObject(p, proc.getName(), proc.getJavaName(), proc.getCatalog(), proc.getSchema());
        p.setType(proc.getType());
        // Copied for the descriptor's readers; writeProcedure itself detects a return value from a
        // parameter of type RETURN.
        p.setHasReturn(proc.getHasReturn());
        OtdWood node = child(top, p.getJavaName());
        // readParameters returns a list in every case, possibly empty, so the count below is zero
        // for a procedure without parameters.
        p.setParameters(readParameters(proc.getParameters(), node));
        p.setNumParameters(p.getParameters().size());
        ArrayList sets = new ArrayList();
        // Each result set's Java name comes from the procedure node's child of the same name,
        // falling back to the builder's conversion; its columns are then looked up under that
        // result-set node.
        for (Iterator it = proc.getResultSetColumns().iterator(); it.hasNext();) {
            ResultSetColumns rs = (ResultSetColumns) it.next();
            ProcedureResultSetDescriptor d = new ProcedureResultSetDescriptor();
            d.setJavaName(javaName(child(node, rs.getName()), rs.getName()));
            // the message generator names the result-set classes after getName
            d.setName(d.getJavaName());
            // Looked up by Java name, which child also matches, so the node is found whether the
            // grove lists it by database or Java name.
            OtdWood rsNode = child(node, d.getJavaName());
            ArrayList cols = new ArrayList();
            for (Iterator c = rs.getColumns().iterator(); c.hasNext();) {
                ResultSetColumn col = (ResultSetColumn) c.next();
                cols.add(readChild(new ProcResultSetParametersDescriptor(), col.getName(), col.getJavaType(),
                    col.getSqlType(), rsNode));
            }
            d.setColumns(cols);
            sets.add(d);
        }
        p.setResultSets(sets);
        p.setNumResultSets(sets.size());
        return p;
    }

    private PreparedStmtDescriptor readPreparedStmt(PrepStmt stmt, OtdWood top) {
        PreparedStmtDescriptor s = new PreparedStmtDescriptor();
        readObject(s, stmt.getName(), stmt.getJavaName(), stmt.getCatalog(), stmt.getSchema());
        s.setSqlText(stmt.getSqlText());
        OtdWood node = child(top, s.getJavaName());
        s.setParameters(readParameters(stmt.getParameters(), node));
        s.setNumParameters(s.getParameters().size());
        // A null array means the statement has no result set and no result-set descriptor is set;
        // an empty array still creates a descriptor, just with no columns.
        ResultSetColumn[] columns = stmt.getResultSetColumns();
        if (columns != null) {
            PreparedStmtResultSetDescriptor rs = new PreparedStmtResultSetDescriptor();
            ArrayList cols = new ArrayList();
            for (int j = 0; j < columns.length; j++) {
                // Result-set columns are looked up directly under the statement's node, the same
                // node its parameters are looked up under.
                cols.add(readChild(new ColumnDescriptor(), columns[j].getName(), columns[j].getJavaType(),
                    columns[j].getSqlType(), node));
            }
            rs.setColumns(cols);
            s.setPSResultSetDesc(rs);
        }
        return s;
    }

    private ArrayList readParameters(Parameter[] parameters, OtdWood node) {
        ArrayList params = new ArrayList();
        // A null parameter array gives an empty list.
        for (int j = 0; parameters != null && j < parameters.length; j++) {
            Parameter prm = parameters[j];
            ParameterDescriptor p = (ParameterDescriptor) readChild(new ParameterDescriptor(), prm.getName(),
                prm.getJavaType(), prm.getSqlType(), node);
            // Upper-casing makes writeProcedure's checks against IN, RETURN and the IN prefix
            // independent of the builder's case: inout becomes INOUT, which starts with IN but is
            // not IN, so it is both bound as input and registered as output.
            p.setParamType(prm.getParamType().toUpperCase());
            // Copied for the descriptor's readers; the generated code binds parameters by their
            // position in the list, not by this ordinal.
            p.setOrdinalPosition(prm.getOrdinalPosition());
            params.add(p);
        }
        return params;
    }

    /**
     * Copies only the shared names; callers set the type themselves where they have one, so
     * prepared-statement descriptors keep a null type.
     */
    private void readObject(DBObject o, String name, String javaName, String catalog, String schema) {
        o.setName(name);
        o.setJavaName(javaName);
        o.setCatalog(catalog);
        o.setSchema(schema);
    }

    /** column and parameter seeds carry no Java name: it is the grove node's of that name */
    private DBObjectChild readChild(DBObjectChild c, String name, String javaType, String sqlType, OtdWood parent) {
        // The same descriptor is returned so callers can cast it back to its subtype, as
        // readParameters does.
        c.setName(name);
        c.setJavaName(javaName(child(parent, name), name));
        c.setJavaType(javaType);
        c.setSQLType(sqlType);
        return c;
    }

    /** the child of parent with this name or Java name */
    private static OtdWood child(OtdWood parent, String name) {
        // A null parent, as when an object's own node was not found, gives null so javaName falls
        // back to the builder's conversion.
        if (parent != null) {
            for (Iterator it = parent.getChildren().iterator(); it.hasNext();) {
                OtdWood w = (OtdWood) it.next();
                // A node matches by its name, by its name after every @ is stripped from the
                // searched name (a parameter @id matches a node named id), or by its Java name;
                // the first match in child order wins.
                if (name.equals(w.getName()) || name.replace("@", "").equals(w.getName())
                    || name.equals(w.getJavaName())) {
                    return w;
                }
            }
        }
        return null;
    }

    /** the node's Java name, or the name made a Java identifier as the builder makes it when there is no node */
    private static String javaName(OtdWood node, String name) {
        // A node whose Java name is null counts as no node.
        return node != null && node.getJavaName() != null ? node.getJavaName() : Utils.toJavaName(name);
    }

    // ---- writing the OTD classes

    private JavaClassSourceBuilder open(File src, String pkg, String className) throws Exception {
        // Each class gets its own UTF-8 file named after the class, as javac requires for a public
        // class, and compile reads the sources back with the UTF-8 encoding option.
        JavaClassSourceBuilder model = new JavaClassSourceBuilder(new OutputStreamWriter(
            new FileOutputStream(new File(src, className + ".java")), "UTF-8"));
        model.add("package " + pkg + ";");
        // The wildcard import lets the generated code use Connection, PreparedStatement,
        // CallableStatement, ResultSet, Types and SQLException unqualified.
        model.add("import java.sql.*;");
        return model;
    }

    private void close(JavaClassSourceBuilder model) throws Exception {
        model.persist();
        model.close();
    }

    private void writeRoot(File src, String pkg, String otdClass, List tables, List procs,
                           List stmts) throws Exception {
        JavaClassSourceBuilder model = open(src, pkg, otdClass);
        model.add("import com.cyvonor.connector.sqlserveradapter.appconn.SqlserverApplicationConnection;");
        // The root class is named from the grove and each child class from its descriptor's Java
        // name, all in the same package.
        model.openBlock("public class " + otdClass
            + " implements com.cyvonor.otd.runtime.OtdRoot, com.cyvonor.connector.appconn.db.DbOtd {");
        model.add("private javax.naming.Context context;");
        model.add("private String appConnFactoryName;");
        model.add("private SqlserverApplicationConnection appConn;");
        // Tables, procedures and statements share one field-and-getter pattern, so their Java
        // names must differ across all three kinds for the root class to compile.
        List children = new ArrayList(tables);
        children.addAll(procs);
        children.addAll(stmts);
        for (Iterator it = children.iterator(); it.hasNext();) {
            String name = ((DBObject) it.next()).getJavaName();
            // Each child is created eagerly with the root as its owner; a table named Customers
            // gives a field _Customers and a getter getCustomers.
            model.add("private " + name + " _" + name + " = new " + name + "(this);");
            model.openBlock("public " + name + " get" + name + "() {");
            model.add("return _" + name + ";");
            model.closeBlock("}");
        }
        model.openBlock("public void setContext(javax.naming.Context context) {");
        model.add("this.context = context;");
        model.closeBlock("}");
        model.openBlock("public void setAppConnFactoryName(String name) {");
        model.add("this.appConnFactoryName = name;");
        model.closeBlock("}");
        model.openBlock("public void setAppConn(SqlserverApplicationConnection appConn) {");
        model.add("this.appConn = appConn;");
        model.closeBlock("}");
        model.openBlock("public SqlserverApplicationConnection getAppConn() {");
        model.add("return appConn;");
        model.closeBlock("}");
        // Package access limits jdbcConnection to classes in the OTD's package, which are the
        // child classes; without an application connection set through setAppConn every generated
        // statement fails with an SQLException naming the OTD class.
        model.openBlock("Connection jdbcConnection() throws SQLException {");
        model.add("if (appConn == null) throw new SQLException(\"" + otdClass + ": no application connection\");");
        model.add("return appConn.getConnection();");
        model.closeBlock("}");
        model.closeBlock("}");
        close(model);
    }

    /** start of a child class: the OTD, the open statement and its result set */
    private JavaClassSourceBuilder openChild(File src, String pkg, String otdClass, String name,
                                             String stmtType) throws Exception {
        JavaClassSourceBuilder model = open(src, pkg, name);
        model.openBlock("public class " + name + " {");
        model.add("private " + otdClass + " otd;");
        // Tables and prepared statements hold a PreparedStatement here, procedures a
        // CallableStatement.
        model.add("private " + stmtType + " stmt;");
        model.add("private ResultSet rs;");
        // The constructor has package access, so child instances are created by the root class.
        model.openBlock(name + "(" + otdClass + " otd) {");
        model.add("this.otd = otd;");
        model.closeBlock("}");
        // Each query first calls closeStatement, so a child holds at most one open statement;
        // closing a JDBC statement also closes its result set, so rs is only cleared here.
        model.openBlock("private void closeStatement() throws SQLException {");
        model.add("if (stmt != null) stmt.close();");
        model.add("stmt = null;");
        model.add("rs = null;");
        model.closeBlock("}");
        return model;
    }

    /**
     * flags adds an _isSet marker per property that its setter turns on; tables use it to choose
     * which columns insert and update write, while procedures and prepared statements pass false.
     */
    private void addProperties(JavaClassSourceBuilder model, List children, boolean flags) {
        for (Iterator it = children.iterator(); it.hasNext();) {
            DBObjectChild c = (DBObjectChild) it.next();
            // A blank Java type becomes java.lang.Object.
            String type = javaType(c);
            model.add("private " + type + " _" + c.getJavaName() + ";");
            if (flags) {
                model.add("private boolean _" + c.getJavaName() + "_isSet;");
            }
            model.openBlock("public " + type + " get" + c.getJavaName() + "() {");
            model.add("return _" + c.getJavaName() + ";");
            model.closeBlock("}");
            model.openBlock("public void set" + c.getJavaName() + "(" + type + " value) {");
            model.add("_" + c.getJavaName() + " = value;");
            if (flags) {
                model.add("_" + c.getJavaName() + "_isSet = true;");
            }
            model.closeBlock("}");
        }
    }

    /** next(): moves to the next row of rs and reads the columns into their fields */
    private void addNext(JavaClassSourceBuilder model, List columns, boolean flags) {
        // next returns false when no query has run or the rows are used up, and then leaves the
        // fields holding their last values.
        model.openBlock("public boolean next() throws SQLException {");
        model.add("if (rs == null || !rs.next()) return false;");
        for (int i = 0; i < columns.size(); i++) {
            DBObjectChild c = (DBObjectChild) columns.get(i);
            // Columns are read by 1-based position, so the list order must match the SELECT; an
            // int column third in the list gives rs.getInt(3).
            model.add("_" + c.getJavaName() + " = " + read("rs", i + 1, javaType(c)) + ";");
            if (flags) {
                // Clearing the marker means a value that next just read is not written back by
                // insert or update unless its setter is called again.
                model.add("_" + c.getJavaName() + "_isSet = false;");
            }
        }
        model.add("return true;");
        model.closeBlock("}");
    }

    private void writeTable(File src, String pkg, String otdClass, TableDescriptor t,
                            boolean useFullName) throws Exception {
        JavaClassSourceBuilder model = openChild(src, pkg, otdClass, t.getJavaName(), "PreparedStatement");
        List cols = t.getColumns();
        addProperties(model, cols, true);
        // With the flag, schema sales and table Orders give [sales].[Orders]; without it just
        // [Orders].
        String table = useFullName ? qualified(t) : quote(t.getName());
        StringBuffer names = new StringBuffer();
        // The column list is fixed at generation time in descriptor order, e.g. [Id], [Name].
        for (int i = 0; i < cols.size(); i++) {
            names.append(i > 0 ? ", " : "").append(quote(((ColumnDescriptor) cols.get(i)).getName()));
        }

        model.openBlock("private static String where(String sql, String whereClause) {");
        // A null or blank whereClause selects, updates or deletes every row; the clause is
        // appended as text rather than bound, so it must be complete SQL after WHERE.
        model.add("return whereClause == null || whereClause.trim().length() == 0 ? sql : sql + \" WHERE \" + whereClause;");
        model.closeBlock("}");

        model.openBlock("public void select(String whereClause) throws SQLException {");
        model.add("closeStatement();");
        // The SELECT text is fixed and escaped into a Java literal now; only the whereClause is
        // added when the generated code runs.
        model.add("stmt = otd.jdbcConnection().prepareStatement(where("
            + literal("SELECT " + names + " FROM " + table) + ", whereClause));");
        model.add("rs = stmt.executeQuery();");
        model.closeBlock("}");
        addNext(model, cols, true);

        // A type of VIEW, in any case, gets only select and next; every other type also gets
        // insert, update and delete.
        if (!"VIEW".equalsIgnoreCase(t.getType())) {
            // insert and update write the columns set since the last row read
            model.openBlock("private int update(String sql, java.util.List values) throws SQLException {");
            // Each write uses its own statement, closed in finally, so it leaves the stmt and rs
            // of an open select untouched.
            model.add("PreparedStatement ps = otd.jdbcConnection().prepareStatement(sql);");
            model.openBlock("try {");
            // Values are bound with setObject in the order setColumns collected them.
            model.add("for (int i = 0; i < values.size(); i++) ps.setObject(i + 1, values.get(i));");
            model.add("return ps.executeUpdate();");
            model.add("} finally {");
            model.add("    ps.close();");
            model.closeBlock("}");
            model.closeBlock("}");
            model.openBlock("private String setColumns(StringBuffer marks, java.util.List values) throws SQLException {");
            model.add("StringBuffer names = new StringBuffer();");
            // One block per column in descriptor order keeps names, marks and values aligned with
            // each other.
            for (int i = 0; i < cols.size(); i++) {
                ColumnDescriptor c = (ColumnDescriptor) cols.get(i);
                model.openBlock("if (_" + c.getJavaName() + "_isSet) {");
                model.add("names.append(" + literal(", " + quote(c.getName())) + ");");
                model.add("marks.append(\", ?\");");
                model.add("values.add(_" + c.getJavaName() + ");");
                model.closeBlock("}");
            }
            // Writing with no column set fails here, before any SQL runs.
            model.add("if (values.isEmpty()) throw new SQLException(\"no column set\");");
            // Every name was appended with a leading comma and space, so substring(2) drops the
            // first pair: ", [Id], [Name]" becomes "[Id], [Name]".
            model.add("return names.substring(2);");
            model.closeBlock("}");
            model.openBlock("public void insert() throws SQLException {");
            model.add("StringBuffer marks = new StringBuffer();");
            model.add("java.util.List values = new java.util.ArrayList();");
            model.add("String names = setColumns(marks, values);");
            // marks.substring(2) likewise turns ", ?, ?" into "?, ?", giving e.g. INSERT INTO
            // [Orders] ([Id], [Name]) VALUES (?, ?).
            model.add("update(" + literal("INSERT INTO " + table + " (")
                + " + names + \") VALUES (\" + marks.substring(2) + \")\", values);");
            model.closeBlock("}");
            model.openBlock("public void update(String whereClause) throws SQLException {");
            model.add("java.util.List values = new java.util.ArrayList();");
            // update needs only names and values, so the marks buffer is discarded.
            model.add("String names = setColumns(new StringBuffer(), values);");
            // Replacing each comma with " = ?," and appending " = ?" turns "[Id], [Name]" into
            // "[Id] = ?, [Name] = ?".
            model.add("update(where(" + literal("UPDATE " + table + " SET ")
                + " + names.replace(\",\", \" = ?,\") + \" = ?\", whereClause), values);");
            model.closeBlock("}");
            model.openBlock("public void delete(String whereClause) throws SQLException {");
            // delete binds no values, so any values in its condition must be written into
            // whereClause itself.
            model.add("update(where(" + literal("DELETE FROM " + table) + ", whereClause), new java.util.ArrayList());");
            model.closeBlock("}");
        }
        model.closeBlock("}");
        close(model);
    }

    private void writeProcedure(File src, String pkg, String otdClass, ProcedureDescriptor p,
                                boolean useFullName) throws Exception {
        JavaClassSourceBuilder model = openChild(src, pkg, otdClass, p.getJavaName(), "CallableStatement");
        List params = new ArrayList();
        String ret = null;
        StringBuffer marks = new StringBuffer();
        for (Iterator it = p.getParameters().iterator(); it.hasNext();) {
            ParameterDescriptor d = (ParameterDescriptor) it.next();
            // Result-set parameters get no property or marker; their rows are read from the
            // statement's result sets instead.
            if ("RESULTSET".equals(d.getSQLType()) || "java.sql.ResultSet".equals(d.getJavaType())) {
                continue;
            }
            // A return value goes first in the list because the call binds it as the ? before
            // call, and it adds no mark inside the parentheses: a return value and two parameters
            // give {? = call [p](?, ?)}, with the return value at index 1.
            if ("RETURN".equals(d.getParamType())) {
                ret = "? = ";
                params.add(0, d);
            } else {
                marks.append(marks.length() > 0 ? ", " : "").append("?");
                params.add(d);
            }
        }
        addProperties(model, params, false);
        String call = "{" + (ret == null ? "" : ret) + "call " + (useFullName ? qualified(p) : quote(p.getName())) + "(" + marks + ")}";
        model.openBlock("public void execute() throws SQLException {");
        model.add("closeStatement();");
        model.add("stmt = otd.jdbcConnection().prepareCall(" + literal(call) + ");");
        for (int i = 0; i < params.size(); i++) {
            ParameterDescriptor d = (ParameterDescriptor) params.get(i);
            // Any type starting with IN (IN, INOUT) is bound as input, and every type other than
            // exactly IN (OUT, INOUT, RETURN) is registered as output with the Types constant for
            // its Java type.
            if (d.getParamType().startsWith("IN")) {
                model.add("stmt.setObject(" + (i + 1) + ", _" + d.getJavaName() + ");");
            }
            if (!d.getParamType().equals("IN")) {
                model.add("stmt.registerOutParameter(" + (i + 1) + ", Types." + sqlType(javaType(d)) + ");");
            }
        }
        // the out parameters and the return value are read right after the call, then the result sets
        model.add("boolean more = stmt.execute();");
        // Output values are read at the same 1-based indexes they were registered with.
        for (int i = 0; i < params.size(); i++) {
            ParameterDescriptor d = (ParameterDescriptor) params.get(i);
            if (!d.getParamType().equals("IN")) {
                model.add("_" + d.getJavaName() + " = " + read("stmt", i + 1, javaType(d)) + ";");
            }
        }
        // Result sets are read in declared order, with more telling whether the next result is a
        // result set; each list is cleared first, so one the call did not return stays empty
        // instead of holding the previous call's rows.
        for (int k = 0; k < p.getNumResultSets(); k++) {
            ProcedureResultSetDescriptor d = (ProcedureResultSetDescriptor) p.getResultSets().get(k);
            String rsClass = d.getJavaName();
            model.add("_" + rsClass + ".clear();");
            model.openBlock("if (more) {");
            model.add("rs = stmt.getResultSet();");
            model.openBlock("while (rs.next()) {");
            model.add(rsClass + " row = new " + rsClass + "();");
            for (int m = 0; m < d.getColumns().size(); m++) {
                DBObjectChild c = (DBObjectChild) d.getColumns().get(m);
                // Rows are written straight into the nested class's private fields, which the
                // enclosing class can reach.
                model.add("row._" + c.getJavaName() + " = " + read("rs", m + 1, javaType(c)) + ";");
            }
            model.add("_" + rsClass + ".add(row);");
            model.closeBlock("}");
            // Each result set is closed once its rows are copied, before getMoreResults moves on.
            model.add("rs.close();");
            model.add("more = stmt.getMoreResults();");
            model.closeBlock("}");
        }
        model.closeBlock("}");
        // a result set is a repeated node: its rows, each with a read-only property per column
        for (int k = 0; k < p.getNumResultSets(); k++) {
            ProcedureResultSetDescriptor d = (ProcedureResultSetDescriptor) p.getResultSets().get(k);
            String rsClass = d.getJavaName();
            // The row lists live on the procedure instance and are refilled by each execute.
            model.add("private java.util.ArrayList _" + rsClass + " = new java.util.ArrayList();");
            // ArrayList.get throws IndexOutOfBoundsException for an i outside 0 to count minus
            // one.
            model.openBlock("public " + rsClass + " get" + rsClass + "(int i) {");
            model.add("return (" + rsClass + ") _" + rsClass + ".get(i);");
            model.closeBlock("}");
            model.openBlock("public int count" + rsClass + "() {");
            model.add("return _" + rsClass + ".size();");
            model.closeBlock("}");
            // Row classes are static nested classes with getters only, so callers cannot change a
            // row's values.
            model.openBlock("public static class " + rsClass + " {");
            for (int m = 0; m < d.getColumns().size(); m++) {
                DBObjectChild c = (DBObjectChild) d.getColumns().get(m);
                model.add("private " + javaType(c) + " _" + c.getJavaName() + ";");
                model.openBlock("public " + javaType(c) + " get" + c.getJavaName() + "() {");
                model.add("return _" + c.getJavaName() + ";");
                model.closeBlock("}");
            }
            model.closeBlock("}");
        }
        model.closeBlock("}");
        close(model);
    }

    private void writePreparedStmt(File src, String pkg, String otdClass, PreparedStmtDescriptor s)
        throws Exception {
        JavaClassSourceBuilder model = openChild(src, pkg, otdClass, s.getJavaName(), "PreparedStatement");
        List params = s.getParameters();
        // With no result-set descriptor there are no column properties, and next reads no columns.
        List cols = s.getPSResultSetDesc() == null ? new ArrayList() : s.getPSResultSetDesc().getColumns();
        addProperties(model, params, false);
        addProperties(model, cols, false);
        // Stays -1 until the first execute, and after an execute that produced a result set.
        model.add("private int updateCount = -1;");
        model.openBlock("public void execute() throws SQLException {");
        model.add("closeStatement();");
        model.add("stmt = otd.jdbcConnection().prepareStatement(" + literal(s.getSqlText()) + ");");
        // Parameters are bound by list position to the ? marks of the SQL text in order.
        for (int i = 0; i < params.size(); i++) {
            model.add("stmt.setObject(" + (i + 1) + ", _" + ((DBObjectChild) params.get(i)).getJavaName() + ");");
        }
        // execute returns true for a result set, leaving updateCount at -1 so the next line takes
        // rs; otherwise the statement's update count is kept.
        model.add("updateCount = stmt.execute() ? -1 : stmt.getUpdateCount();");
        model.add("if (updateCount == -1) rs = stmt.getResultSet();");
        model.closeBlock("}");
        addNext(model, cols, false);
        model.openBlock("public int getUpdateCount() {");
        model.add("return updateCount;");
        model.closeBlock("}");
        model.closeBlock("}");
        close(model);
    }

    private static String qualified(DBObject o) {
        // A blank schema gives just the bracketed name, e.g. [Orders]; otherwise [sales].[Orders].
        // The catalog is never included.
        return o.getSchema().trim().length() > 0 ? quote(o.getSchema()) + "." + quote(o.getName())
            : quote(o.getName());
    }

    /** a database identifier in brackets */
    private static String quote(String name) {
        // Closing brackets are doubled so a name like a]b becomes [a]]b] and stays one identifier.
        return "[" + name.replace("]", "]]") + "]";
    }

    /** a Java string literal */
    private static String literal(String s) {
        // Backslashes are escaped first so the backslashes added for quotes, newlines and carriage
        // returns are not doubled again.
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + "\"";
    }

    private static String javaType(DBObjectChild c) {
        // Other types are trimmed and used exactly as written in source.
        return c.getJavaType().trim().length() == 0 ? "java.lang.Object" : c.getJavaType().trim();
    }

    /** reading column or parameter i of a ResultSet or CallableStatement as the Java type */
    private static String read(String from, int i, String type) {
        // Primitives use the typed getter, e.g. boolean at position 2 gives rs.getBoolean(2);
        // other types use getObject with the class, e.g. byte[] at position 1 gives getObject(1,
        // byte[].class).
        if (JDBCDataTypeUtil.isPrimitiveType(type)) {
            return from + ".get" + Character.toUpperCase(type.charAt(0)) + type.substring(1) + "(" + i + ")";
        }
        return from + ".getObject(" + i + ", " + type + ".class)";
    }

    private static String sqlType(String javaType) {
        // Linear search over the table; any unlisted type maps to OTHER.
        for (int i = 0; i < SQL_TYPES.length; i++) {
            if (SQL_TYPES[i][0].equals(javaType)) {
                return SQL_TYPES[i][1];
            }
        }
        return "OTHER";
    }

    // ---- compiling and jarring

    private void compile(File src, File classes) throws Exception {
        // A LinkedHashSet keeps each jar once in first-seen order, since several API classes can
        // come from the same jar.
        Set path = new LinkedHashSet();
        for (int i = 0; i < API_CLASSES.length; i++) {
            // Classes are loaded without initialising them, through this generator's class loader,
            // only to find the jar or directory each comes from.
            Class c = Class.forName(API_CLASSES[i], false, getClass().getClassLoader());
            path.add(new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
        }
        List args = new ArrayList();
        args.add("-nowarn");
        args.add("-encoding");
        args.add("UTF-8");
        args.add("-classpath");
        args.add(String.join(File.pathSeparator, path));
        args.add("-d");
        args.add(classes.getPath());
        // Every file in src is compiled, including the message classes the WS generators wrote
        // there.
        File[] files = src.listFiles();
        for (int i = 0; i < files.length; i++) {
            args.add(files[i].getPath());
        }
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        ByteArrayOutputStream messages = new ByteArrayOutputStream();
        // Both javac's output and error streams are captured and put into the exception message on
        // a non-zero exit.
        if (javac.run(null, messages, messages, (String[]) args.toArray(new String[0])) != 0) {
            throw new Exception("OTD classes do not compile: " + messages);
        }
    }

    private void jar(File classes, File jarFile) throws Exception {
        // The jar gets no manifest; the class tree is added recursively from its root.
        JarOutputStream jos = new JarOutputStream(new FileOutputStream(jarFile));
        try {
            addToJar(jos, classes, "");
        } finally {
            jos.close();
        }
    }

    private void addToJar(JarOutputStream jos, File dir, String prefix) throws Exception {
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                // Directories get their own entry with a trailing slash before their contents, and
                // prefix builds the package path, e.g. com/example/ for classes in com.example.
                jos.putNextEntry(new JarEntry(prefix + files[i].getName() + "/"));
                addToJar(jos, files[i], prefix + files[i].getName() + "/");
            } else {
                jos.putNextEntry(new JarEntry(prefix + files[i].getName()));
                FileInputStream in = new FileInputStream(files[i]);
                try {
                    // Copies the class file into the current entry; the next putNextEntry or
                    // closing the jar ends that entry.
                    in.transferTo(jos);
                } finally {
                    in.close();
                }
            }
        }
    }

    private static void delete(File f) {
        // Children are deleted first because File.delete removes only empty directories; listFiles
        // gives null for a plain file, which ends the recursion.
        File[] files = f.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        f.delete();
    }
}
