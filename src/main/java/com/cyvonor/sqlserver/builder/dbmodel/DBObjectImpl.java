package com.cyvonor.sqlserver.builder.dbmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A database object of the object model: a table or view with its (selected) columns as fields,
 * or the base of a procedure or prepared statement.
 */
public class DBObjectImpl implements DBObject {

    private final String name;
    private final String javaName;
    private final String catalog;
    private final String schema;
    /**
     * The type decides the WSDL operations: "VIEW" gets only the three selects.
     */
    private final String type;
    /**
     * The getter returns this live list, which callers fill. The order of insertion is the element
     * order of the generated schema types.
     */
    private final List<ParameterDescriptor> fields = new ArrayList<>();

    public DBObjectImpl(String name, String javaName, String catalog, String schema, String type) {
        this.name = name;
        this.javaName = javaName;
        this.catalog = catalog;
        this.schema = schema;
        this.type = type;
    }

    public String getName() { return name; }
    public String getJavaName() { return javaName; }
    public String getCatalog() { return catalog; }
    public String getSchema() { return schema; }
    public String getType() { return type; }

    /** Columns of a table or view; result columns of a prepared statement. */
    public List<ParameterDescriptor> getFields() { return fields; }
}
