package com.cyvonor.sqlserver.builder;

import java.util.ArrayList;

/**
 * A stored procedure chosen for the OTD: its parameters (the return value, if any, as a
 * "RETURN" parameter) and the result sets it returns.
 */
public class Procedure {

    private final String name;
    private String javaName;
    private final String catalog;
    private final String schema;
    private final String type;
    /**
     * This stays false until it is set. When there is a return value, it also appears among the
     * parameters as "RETURN".
     */
    private boolean hasReturn;
    private Parameter[] parameters = new Parameter[0];
    /**
     * The list starts empty. The getter returns this same list, so callers can add to it in place.
     */
    private ArrayList<ResultSetColumns> resultSets = new ArrayList<>();

    public Procedure(String name, String javaName, String catalog, String schema, String type) {
        this.name = name;
        this.javaName = javaName;
        this.catalog = catalog;
        this.schema = schema;
        this.type = type;
    }

    public String getName() { return name; }
    public String getJavaName() { return javaName; }
    public void setJavaName(String javaName) { this.javaName = javaName; }
    public String getCatalog() { return catalog; }
    public String getSchema() { return schema; }
    public String getType() { return type; }
    public boolean getHasReturn() { return hasReturn; }
    public void setHasReturn(boolean hasReturn) { this.hasReturn = hasReturn; }
    public Parameter[] getParameters() { return parameters; }

    /** A null array gives no parameters. */
    public void setParameters(Parameter[] parameters) {
        this.parameters = parameters == null ? new Parameter[0] : parameters;
    }

    /** The result sets, each with its columns. */
    public ArrayList<ResultSetColumns> getResultSetColumns() { return resultSets; }
    /**
     * Unlike setParameters, this keeps the list as given, so a null passed here comes back as
     * null.
     */
    public void setResultSetColumns(ArrayList<ResultSetColumns> resultSets) { this.resultSets = resultSets; }
}
