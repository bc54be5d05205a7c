/* Stand-in for the platform's database model: a named set of tables with a connection definition. */
package com.cyvonor.model.database;

import com.cyvonor.repository.RepositoryObject;

import java.util.List;

public interface DatabaseModel {

    String getModelName();

    String getModelDescription();

    DBConnectionDefinition getConnectionDefinition();

    String getFullyQualifiedTableName(DBTable table);

    String getFullyQualifiedTableName(String table, String schema, String catalog);

    RepositoryObject getSource();

    DBTable getTable(String fqTableName);

    DBTable getTable(String tableName, String schemaName, String catalogName);

    List getTables();
}
