package com.cyvonor.sqlserver.codegen;

/**
 * Base of the descriptors of a database object's children (columns and parameters).
 */
public class DBObjectChild {

    /**
     * The generator matches this against grove node names to find the Java name.
     */
    private String name;
    private String javaName;
    // java type name as it is written in source, e.g. int, java.lang.String, byte[]
    private String javaType;
    /**
     * A procedure parameter whose SQL type is RESULTSET gets no call marker and no property.
     */
    private String sqlType;

    /**
     * database name of the column or parameter.
     * @return
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJavaName() {
        return javaName;
    }

    public void setJavaName(String javaName) {
        this.javaName = javaName;
    }

    public String getJavaType() {
        return javaType;
    }

    public void setJavaType(String javaType) {
        this.javaType = javaType;
    }

    public String getSQLType() {
        return sqlType;
    }

    public void setSQLType(String sqlType) {
        this.sqlType = sqlType;
    }
}
