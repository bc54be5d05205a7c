package com.cyvonor.sqlserver.codegen;

/**
 * Base of the code generator's descriptors of database objects (tables, views, procedures,
 * prepared statements and their result sets): the names and type the generators read.
 */
public class DBObject {

    private String name;
    private String javaName;
    private String catalog;
    private String schema;
    /**
     * The generator compares this with VIEW ignoring case and writes no insert, update or delete
     * for a view.
     */
    private String type;

    /**
     * database name of the object.
     * @return
     */
    public String getName() {
        // Database names go into generated SQL in brackets.
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * java name of the object, the prefix of its generated class names.
     * @return
     */
    public String getJavaName() {
        return javaName;
    }

    public void setJavaName(String javaName) {
        this.javaName = javaName;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    /**
     * object type, e.g. TABLE or VIEW.
     * @return
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
