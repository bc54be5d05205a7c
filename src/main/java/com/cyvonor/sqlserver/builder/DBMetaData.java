/*
 * Holds one JDBC connection and its DatabaseMetaData between connectDB and disconnectDB, and every
 * lookup needs that state. Catalog lookups go through meta, which throws a SQLException when not
 * connected. The procedure and prepared statement lookups instead prepare a call or statement on
 * the connection to read what the driver describes for it, without running it. Every public lookup
 * routes a failure through fail, which records the text for getErrString and returns the same
 * exception for the caller to throw. javaType turns each JDBC type code into the Java type name
 * stored on columns and parameters.
 */
package com.cyvonor.sqlserver.builder;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the database's metadata over JDBC for the wizard: schemas, tables and views with their
 * columns, primary keys, foreign keys and indexes, procedures with their parameters, return value
 * and result sets, and prepared statements with their parameters and result columns. A failure
 * keeps its message for getErrString and is thrown on.
 */
public class DBMetaData {

    /**
     * Set by connectDB and cleared by disconnectDB together with dbmeta; a null dbmeta means not
     * connected.
     */
    private Connection connection;
    private DatabaseMetaData dbmeta;
    /**
     * Successful calls never reset it, so it keeps the last failure until a newer one replaces it.
     */
    private String errString = "";

    public void connectDB(String driverClass, String url, String user, String password) throws Exception {
        try {
            // Loading the driver class lets it register with DriverManager before getConnection
            // looks for a driver for the URL.
            Class.forName(driverClass);
            connection = DriverManager.getConnection(url, user, password);
            dbmeta = connection.getMetaData();
        } catch (Exception e) {
            throw fail(e);
        }
    }

    /** Closes the connection; does nothing when not connected. */
    public void disconnectDB() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            // A close failure is recorded but not thrown.
            errString = e.getMessage();
        }
        // Cleared even when close failed, so later lookups report "not connected".
        connection = null;
        dbmeta = null;
    }

    /** The message of the last failure ("" if none). */
    public String getErrString() { return errString; }

    public String[] getSchemas() throws Exception {
        List<String> list = new ArrayList<>();
        try (ResultSet rs = meta().getSchemas()) {
            while (rs.next()) {
                list.add(rs.getString("TABLE_SCHEM"));
            }
        } catch (Exception e) {
            throw fail(e);
        }
        return list.toArray(new String[0]);
    }

    /**
     * Tables and views ("TABLE" or "VIEW") matching the name pattern, one row {name, catalog,
     * schema, type} each.
     */
    public String[][] getTables(String catalog, String schema, String pattern, String[] types) throws Exception {
        List<String[]> rows = new ArrayList<>();
        try (ResultSet rs = meta().getTables(catalog, schema, pattern, types)) {
            while (rs.next()) {
                // Any type other than "VIEW" is reported as "TABLE", e.g. a row typed "SYSTEM
                // TABLE" comes back as "TABLE".
                String type = "VIEW".equals(rs.getString("TABLE_TYPE")) ? "VIEW" : "TABLE";
                rows.add(new String[] {rs.getString("TABLE_NAME"), rs.getString("TABLE_CAT"), rs.getString("TABLE_SCHEM"), type});
            }
        } catch (Exception e) {
            throw fail(e);
        }
        return rows.toArray(new String[0][]);
    }

    /** The table or view with its columns, indexes, primary key and foreign keys. */
    public Table getTableMetaData(String catalog, String schema, String table, String type) throws Exception {
        try {
            Table t = new Table(table, Utils.toJavaName(table), catalog, schema, type);
            List<KeyColumn> pks = new ArrayList<>();
            // Keys are read before the columns, because the column loop marks each column against
            // these lists.
            try (ResultSet rs = meta().getPrimaryKeys(catalog, schema, table)) {
                while (rs.next()) {
                    pks.add(new KeyColumn(rs.getString("PK_NAME"), rs.getString("COLUMN_NAME"), rs.getInt("KEY_SEQ")));
                }
            }
            List<ForeignKeyColumn> fks = new ArrayList<>();
            try (ResultSet rs = meta().getImportedKeys(catalog, schema, table)) {
                while (rs.next()) {
                    fks.add(new ForeignKeyColumn(rs.getString("FK_NAME"), rs.getString("FKCOLUMN_NAME"),
                            rs.getString("PK_NAME"), rs.getString("PKCOLUMN_NAME"), rs.getString("PKTABLE_NAME"),
                            rs.getString("PKTABLE_SCHEM"), rs.getString("PKTABLE_CAT"), rs.getShort("KEY_SEQ"),
                            rs.getShort("UPDATE_RULE"), rs.getShort("DELETE_RULE"), rs.getShort("DEFERRABILITY")));
                }
            }
            List<IndexColumn> indexes = new ArrayList<>();
            if ("TABLE".equals(type)) {
                // unique=false asks for every index, not just unique ones, and approximate=true
                // lets the driver answer from cached statistics; views are given no index list.
                try (ResultSet rs = meta().getIndexInfo(catalog, schema, table, false, true)) {
                    while (rs.next()) {
                        // Rows of the tableIndexStatistic kind carry no column name and are
                        // skipped.
                        if (rs.getString("COLUMN_NAME") != null) {
                            indexes.add(new IndexColumn(rs.getString("COLUMN_NAME"), rs.getString("INDEX_NAME"),
                                    rs.getShort("TYPE"), rs.getShort("ORDINAL_POSITION"), !rs.getBoolean("NON_UNIQUE"),
                                    rs.getString("ASC_OR_DESC"), rs.getInt("CARDINALITY")));
                        }
                    }
                }
            }
            List<TableColumn> columns = new ArrayList<>();
            // A null column pattern asks for all columns of the table.
            try (ResultSet rs = meta().getColumns(catalog, schema, table, null)) {
                while (rs.next()) {
                    TableColumn c = new TableColumn();
                    c.setName(rs.getString("COLUMN_NAME"));
                    c.setSqlTypeCode(rs.getInt("DATA_TYPE"));
                    c.setSqlType(rs.getString("TYPE_NAME"));
                    c.setJavaType(javaType(c.getSqlTypeCode()));
                    // Only columnNoNulls gives false; columnNullableUnknown counts as nullable.
                    c.setIsNullable(rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls);
                    c.setOrdinalPosition(rs.getInt("ORDINAL_POSITION"));
                    c.setNumericPrecision(rs.getInt("COLUMN_SIZE"));
                    c.setNumericScale(rs.getInt("DECIMAL_DIGITS"));
                    c.setNumericRadix(rs.getInt("NUM_PREC_RADIX"));
                    String def = rs.getString("COLUMN_DEF");
                    // A column without a default is stored with "" rather than null.
                    c.setDefaultValue(def == null ? "" : def);
                    // The flags are ORed over every key entry, so one match keeps them true, and
                    // each column of a composite key is marked.
                    for (KeyColumn k : pks) {
                        c.setIsPrimaryKey(c.getIsPrimaryKey() || k.getColumnName().equals(c.getName()));
                    }
                    for (ForeignKeyColumn k : fks) {
                        c.setIsForeignKey(c.getIsForeignKey() || k.getColumnName().equals(c.getName()));
                    }
                    columns.add(c);
                }
            }
            t.setColumns(columns.toArray(new TableColumn[0]));
            t.setIndexList(indexes);
            t.setPrimaryKeyColumnList(pks);
            t.setForeignKeyColumnList(fks);
            return t;
        } catch (Exception e) {
            throw fail(e);
        }
    }

    /** Procedures matching the name pattern, one row {name, catalog, schema, type} each. */
    public String[][] getProcedures(String catalog, String schema, String pattern) throws Exception {
        List<String[]> rows = new ArrayList<>();
        try (ResultSet rs = meta().getProcedures(catalog, schema, pattern)) {
            while (rs.next()) {
                rows.add(new String[] {rs.getString("PROCEDURE_NAME"), rs.getString("PROCEDURE_CAT"),
                    rs.getString("PROCEDURE_SCHEM"), procedureType(rs.getShort("PROCEDURE_TYPE"))});
            }
        } catch (Exception e) {
            throw fail(e);
        }
        return rows.toArray(new String[0][]);
    }

    /**
     * The procedure with its parameters (the return value as a "RETURN" parameter) and the result
     * set the driver describes for a call of it.
     */
    public Procedure getProcedureMetaData(String catalog, String schema, String name, String type) throws Exception {
        try {
            Procedure p = new Procedure(name, Utils.toJavaName(name), catalog, schema, type);
            List<Parameter> params = new ArrayList<>();
            int inCount = 0;
            try (ResultSet rs = meta().getProcedureColumns(catalog, schema, name, null)) {
                while (rs.next()) {
                    short kind = rs.getShort("COLUMN_TYPE");
                    // Result columns are skipped here; the result set is described from the
                    // prepared call below.
                    if (kind == DatabaseMetaData.procedureColumnResult) {
                        continue;
                    }
                    Parameter prm = new Parameter();
                    prm.setName(rs.getString("COLUMN_NAME"));
                    prm.setParamType(paramType(kind));
                    prm.setSqlType(rs.getString("TYPE_NAME"));
                    prm.setJavaType(javaType(rs.getInt("DATA_TYPE")));
                    prm.setOrdinalPosition(rs.getInt("ORDINAL_POSITION"));
                    prm.setNumericPrecision(rs.getInt("PRECISION"));
                    prm.setNumericScale(rs.getInt("SCALE"));
                    prm.setIsNullable(rs.getShort("NULLABLE") != DatabaseMetaData.procedureNoNulls);
                    p.setHasReturn(p.getHasReturn() || kind == DatabaseMetaData.procedureColumnReturn);
                    // Every parameter except the return value adds one placeholder, OUT and INOUT
                    // included; e.g. RETURN plus two IN and one OUT gives 3 and "{call
                    // NAME(?,?,?)}".
                    inCount += kind == DatabaseMetaData.procedureColumnReturn ? 0 : 1;
                    params.add(prm);
                }
            }
            p.setParameters(params.toArray(new Parameter[0]));
            StringBuilder call = new StringBuilder("{call ").append(name).append('(');
            for (int i = 0; i < inCount; i++) {
                call.append(i == 0 ? "?" : ",?");
            }
            ArrayList<ResultSetColumns> resultSets = new ArrayList<>();
            // The call is only prepared, never executed, to ask the driver for its result set
            // metadata.
            try (CallableStatement cs = connection.prepareCall(call.append(")}").toString())) {
                ResultSetMetaData rsmd = cs.getMetaData();
                // At most one result set is recorded; null metadata or zero columns leaves the
                // list empty rather than null.
                if (rsmd != null && rsmd.getColumnCount() > 0) {
                    ResultSetColumns rsc = new ResultSetColumns();
                    rsc.setName(Utils.toJavaName(name) + "_ResultSet1");
                    rsc.setColumns(new ArrayList<>(List.of(resultColumns(rsmd))));
                    resultSets.add(rsc);
                }
            }
            p.setResultSetColumns(resultSets);
            return p;
        } catch (Exception e) {
            throw fail(e);
        }
    }

    /** The prepared statement with its parameters and the columns of its result set. */
    public PrepStmt getPrepStmtMetaData(String catalog, String schema, String name, String sqlText) throws Exception {
        // The statement is prepared but not run, and try-with-resources closes it on success and
        // on failure.
        try (PreparedStatement ps = connection.prepareStatement(sqlText)) {
            PrepStmt p = new PrepStmt(name, Utils.toJavaName(name), catalog, schema, sqlText);
            ParameterMetaData pmd = ps.getParameterMetaData();
            // JDBC indexes run from 1, so parameter i goes into slot i - 1.
            Parameter[] params = new Parameter[pmd.getParameterCount()];
            for (int i = 1; i <= params.length; i++) {
                Parameter prm = new Parameter();
                // ParameterMetaData gives no parameter names, so they are numbered param1 to
                // paramN and all marked IN.
                prm.setName("param" + i);
                prm.setParamType("IN");
                prm.setSqlType(pmd.getParameterTypeName(i));
                prm.setJavaType(javaType(pmd.getParameterType(i)));
                prm.setOrdinalPosition(i);
                prm.setNumericPrecision(pmd.getPrecision(i));
                prm.setNumericScale(pmd.getScale(i));
                prm.setIsNullable(pmd.isNullable(i) != ParameterMetaData.parameterNoNulls);
                params[i - 1] = prm;
            }
            p.setParameters(params);
            ResultSetMetaData rsmd = ps.getMetaData();
            // Here null metadata gives null result columns, unlike procedures, which get an empty
            // list.
            p.setResultSetColumns(rsmd == null ? null : resultColumns(rsmd));
            return p;
        } catch (Exception e) {
            throw fail(e);
        }
    }

    private ResultSetColumn[] resultColumns(ResultSetMetaData rsmd) throws SQLException {
        ResultSetColumn[] cols = new ResultSetColumn[rsmd.getColumnCount()];
        for (int i = 1; i <= cols.length; i++) {
            ResultSetColumn c = new ResultSetColumn();
            c.setName(rsmd.getColumnName(i));
            c.setLabel(rsmd.getColumnLabel(i));
            c.setSqlType(rsmd.getColumnTypeName(i));
            c.setJavaType(javaType(rsmd.getColumnType(i)));
            c.setOrdinalPosition(i);
            c.setNumericPrecision(rsmd.getPrecision(i));
            c.setNumericScale(rsmd.getScale(i));
            c.setIsNullable(rsmd.isNullable(i) != ResultSetMetaData.columnNoNulls);
            cols[i - 1] = c;
        }
        return cols;
    }

    private DatabaseMetaData meta() throws SQLException {
        if (dbmeta == null) {
            throw new SQLException("not connected to a database");
        }
        return dbmeta;
    }

    private Exception fail(Exception e) {
        // Falls back to toString when the message is null, so errString never becomes null.
        errString = e.getMessage() == null ? e.toString() : e.getMessage();
        return e;
    }

    private static String procedureType(short type) {
        // Only procedureReturnsResult gives "FUNCTION"; procedureNoResult and
        // procedureResultUnknown both give "PROCEDURE".
        return type == DatabaseMetaData.procedureReturnsResult ? "FUNCTION" : "PROCEDURE";
    }

    private static String paramType(short kind) {
        switch (kind) {
            case DatabaseMetaData.procedureColumnOut: return "OUT";
            case DatabaseMetaData.procedureColumnInOut: return "INOUT";
            case DatabaseMetaData.procedureColumnReturn: return "RETURN";
            // procedureColumnIn and procedureColumnUnknown end up here as "IN";
            // procedureColumnResult never arrives, since getProcedureMetaData skips it first.
            default: return "IN";
        }
    }

    /** The Java type the OTD uses for a JDBC type (primitives for the numeric types). */
    static String javaType(int sqlType) {
        // E.g. Types.INTEGER gives "int", Types.NUMERIC gives "java.math.BigDecimal", and a code
        // with no case, such as Types.OTHER, gives "java.lang.Object".
        switch (sqlType) {
            case Types.BIT: case Types.BOOLEAN: return "boolean";
            case Types.TINYINT: return "byte";
            case Types.SMALLINT: return "short";
            case Types.INTEGER: return "int";
            case Types.BIGINT: return "long";
            case Types.REAL: return "float";
            case Types.FLOAT: case Types.DOUBLE: return "double";
            case Types.DECIMAL: case Types.NUMERIC: return "java.math.BigDecimal";
            case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR:
            case Types.NVARCHAR: case Types.LONGNVARCHAR: case Types.CLOB: case Types.NCLOB: return "java.lang.String";
            case Types.DATE: return "java.sql.Date";
            case Types.TIME: return "java.sql.Time";
            case Types.TIMESTAMP: return "java.sql.Timestamp";
            case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB: return "byte[]";
            case Types.REF_CURSOR: return "java.sql.ResultSet";
            default: return "java.lang.Object";
        }
    }
}
