package com.cyvonor.sqlserver.builder.dbmodel;

import java.util.ArrayList;
import java.util.List;

/** A procedure of the object model with its parameters (the return value as a "RETURN" one). */
public class DBProcObject extends DBObjectImpl {

    private final List<ParameterDescriptor> parameters = new ArrayList<>();

    public DBProcObject(String name, String javaName, String catalog, String schema, String type) {
        super(name, javaName, catalog, schema, type);
    }

    /** A procedure view of another object: same names, no parameters. */
    public DBProcObject(DBObject other) {
        // This view has no catalog or schema (both null) and an empty parameter list, whatever the
        // other object holds.
        this(other.getName(), other.getJavaName(), null, null, other.getType());
    }

    /**
     * This returns the live list; callers add the parameters in declared order.
     */
    public List getParameters() { return parameters; }
}
