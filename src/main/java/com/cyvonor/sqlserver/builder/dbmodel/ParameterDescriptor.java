package com.cyvonor.sqlserver.builder.dbmodel;

/**
 * A parameter or column of the object model. The Java name is an XML and Java name (SQL Server's
 * '@' left out); the parameter type is "IN", "OUT", "INOUT" or "RETURN" ("OUT" for a result or
 * table column, which is read).
 */
public class ParameterDescriptor {

    /**
     * All fields are final, so a descriptor does not change after it is built.
     */
    private final String name;
    /**
     * The schema element names come from the Java name, not from the name.
     */
    private final String javaName;
    private final String javaType;
    private final String sqlType;
    private final String paramType;

    public ParameterDescriptor(String name, String javaName, String javaType, String sqlType, String paramType) {
        this.name = name;
        this.javaName = javaName;
        this.javaType = javaType;
        this.sqlType = sqlType;
        this.paramType = paramType;
    }

    public String getName() { return name; }
    public String getJavaName() { return javaName; }
    public String getJavaType() { return javaType; }
    public String getSqlType() { return sqlType; }
    public String getParamType() { return paramType; }
}
