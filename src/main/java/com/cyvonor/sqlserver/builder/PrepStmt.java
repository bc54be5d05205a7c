/*
 * Holds one prepared statement's identity, SQL text, parameters and result columns as plain
 * mutable data. DatabaseObjectFactory reads it to build a DBPSObject, and each result column
 * becomes an output field named by its label, or by its name when the label is empty.
 */
package com.cyvonor.sqlserver.builder;

/**
 * A prepared statement chosen for the OTD: a name, its SQL text, its parameters and the columns of
 * the result set it returns (none for an update).
 */
public class PrepStmt {

    private final String name;
    /**
     * The Java name is the only identity field that can change after construction.
     */
    private String javaName;
    private final String catalog;
    private final String schema;
    private final String sqlText;
    /**
     * Both arrays start empty, and their setters turn null into an empty array, so callers can
     * loop over what the getters return without a null check.
     */
    private Parameter[] parameters = new Parameter[0];
    private ResultSetColumn[] resultSetColumns = new ResultSetColumn[0];

    public PrepStmt(String name, String javaName, String catalog, String schema, String sqlText) {
        this.name = name;
        this.javaName = javaName;
        this.catalog = catalog;
        this.schema = schema;
        this.sqlText = sqlText;
    }

    public String getName() { return name; }
    public String getJavaName() { return javaName; }
    public void setJavaName(String javaName) { this.javaName = javaName; }
    public String getCatalog() { return catalog; }
    public String getSchema() { return schema; }
    public String getSqlText() { return sqlText; }
    public Parameter[] getParameters() { return parameters; }

    public void setParameters(Parameter[] parameters) {
        this.parameters = parameters == null ? new Parameter[0] : parameters;
    }

    public ResultSetColumn[] getResultSetColumns() { return resultSetColumns; }

    public void setResultSetColumns(ResultSetColumn[] columns) {
        this.resultSetColumns = columns == null ? new ResultSetColumn[0] : columns;
    }
}
