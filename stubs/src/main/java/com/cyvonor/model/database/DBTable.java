/* Stand-in for the platform's database table of a database model (name, schema, catalog, type). */
package com.cyvonor.model.database;

public class DBTable {

    private final String name;
    private final String schema;
    private final String catalog;
    private final String type;

    public DBTable(String name, String schema, String catalog, String type) {
        this.name = name;
        this.schema = schema;
        this.catalog = catalog;
        this.type = type;
    }

    public String getName() { return name; }
    public String getSchema() { return schema; }
    public String getCatalog() { return catalog; }
    public String getType() { return type; }
}
