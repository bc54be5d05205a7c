/*
 * Stand-in for the platform's plain database model: holds the name, description, connection
 * definition, source object and tables it is given. A fully qualified name is catalog.schema.table,
 * leaving out empty parts.
 */
package com.cyvonor.model.database;

import com.cyvonor.repository.RepositoryObject;

import java.util.ArrayList;
import java.util.List;

public class DatabaseModelImpl implements DatabaseModel {

    private final String name;
    private final String description;
    private final DBConnectionDefinition connection;
    private final RepositoryObject source;
    private final List<DBTable> tables = new ArrayList<>();

    public DatabaseModelImpl(String name, String description, DBConnectionDefinition connection,
            RepositoryObject source) {
        this.name = name;
        this.description = description;
        this.connection = connection;
        this.source = source;
    }

    public void addTable(DBTable table) { tables.add(table); }

    public String getModelName() { return name; }

    public String getModelDescription() { return description; }

    public DBConnectionDefinition getConnectionDefinition() { return connection; }

    public String getFullyQualifiedTableName(DBTable t) {
        return getFullyQualifiedTableName(t.getName(), t.getSchema(), t.getCatalog());
    }

    public String getFullyQualifiedTableName(String table, String schema, String catalog) {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] {catalog, schema}) {
            if (part != null && !part.isEmpty()) {
                sb.append(part).append('.');
            }
        }
        return sb.append(table).toString();
    }

    public RepositoryObject getSource() { return source; }

    public DBTable getTable(String fqTableName) {
        for (DBTable t : tables) {
            if (getFullyQualifiedTableName(t).equals(fqTableName)) {
                return t;
            }
        }
        return null;
    }

    public DBTable getTable(String tableName, String schemaName, String catalogName) {
        return getTable(getFullyQualifiedTableName(tableName, schemaName, catalogName));
    }

    public List getTables() { return tables; }
}
