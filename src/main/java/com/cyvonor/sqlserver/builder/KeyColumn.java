package com.cyvonor.sqlserver.builder;

/** One column of a table's primary key: key name, column name and position in the key. */
public class KeyColumn {

    private final String keyName;
    private final String columnName;
    private final int columnSequence;

    public KeyColumn(String keyName, String columnName, int columnSequence) {
        this.keyName = keyName;
        this.columnName = columnName;
        this.columnSequence = columnSequence;
    }

    /**
     * Returns the key name, not the column name.
     */
    public String getName() { return keyName; }
    public String getColumnName() { return columnName; }
    public int getColumnSequence() { return columnSequence; }
}
