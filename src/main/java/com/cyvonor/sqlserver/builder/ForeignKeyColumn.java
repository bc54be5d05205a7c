/*
 * Holds one foreign key column, set once in the constructor and read by DbOtdBuilder.writeTable,
 * which writes every field into a <table>FKCol<k> seed, storing null strings as empty ones.
 */
package com.cyvonor.sqlserver.builder;

/** One column of a foreign key of a table, and the primary key column it refers to. */
public class ForeignKeyColumn {

    private final String name;
    private final String columnName;
    /**
     * The pk fields describe the referenced side: its key name, column, table, schema and catalog,
     * written as PKName through PKCatalogName.
     */
    private final String pkName;
    private final String pkColumnName;
    private final String pkTableName;
    private final String pkSchemaName;
    private final String pkCatalogName;
    /**
     * The shorts are widened on write: columnSequence to a decimal string, and the update rule,
     * delete rule and deferrability to Integer.
     */
    private final short columnSequence;
    private final short updateRule;
    private final short deleteRule;
    private final short deferrability;

    public ForeignKeyColumn(String name, String columnName, String pkName, String pkColumnName,
            String pkTableName, String pkSchemaName, String pkCatalogName, short columnSequence,
            short updateRule, short deleteRule, short deferrability) {
        this.name = name;
        this.columnName = columnName;
        this.pkName = pkName;
        this.pkColumnName = pkColumnName;
        this.pkTableName = pkTableName;
        this.pkSchemaName = pkSchemaName;
        this.pkCatalogName = pkCatalogName;
        this.columnSequence = columnSequence;
        this.updateRule = updateRule;
        this.deleteRule = deleteRule;
        this.deferrability = deferrability;
    }

    public String getName() { return name; }
    public String getColumnName() { return columnName; }
    public String getPKName() { return pkName; }
    public String getPKColumnName() { return pkColumnName; }
    public String getPKTableName() { return pkTableName; }
    public String getPKSchemaName() { return pkSchemaName; }
    public String getPKCatalogName() { return pkCatalogName; }
    public short getColumnSequence() { return columnSequence; }
    public short getUpdateRule() { return updateRule; }
    public short getDeleteRule() { return deleteRule; }
    public short getDeferrability() { return deferrability; }
}
