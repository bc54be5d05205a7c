package com.cyvonor.sqlserver.builder.dbmodel;

import java.util.ArrayList;
import java.util.List;

/** A prepared statement of the object model: SQL text, parameters and (as fields) result columns. */
public class DBPSObject extends DBObjectImpl {

    private final String sqlText;
    /**
     * These parameters, in list order, become the request elements of each statement operation.
     */
    private final List<ParameterDescriptor> parameters = new ArrayList<>();

    public DBPSObject(String name, String javaName, String catalog, String schema, String sqlText) {
        // The type is fixed, so getType never returns anything else for a prepared statement.
        super(name, javaName, catalog, schema, "PREPARED_STATEMENT");
        // The first word of the SQL text decides which WSDL operations the statement gets.
        this.sqlText = sqlText;
    }

    public String getSqlText() { return sqlText; }

    public List<ParameterDescriptor> getParameters() { return parameters; }
}
