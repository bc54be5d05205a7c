/*
 * Holds a table or view's identity, its column array and its index and key lists as mutable data.
 * The column array starts empty and its setter maps null to empty. The three lists start as the
 * shared immutable empty list, and their setters store whatever they are given, null included.
 * DatabaseObjectFactory turns the selected columns into output fields, and WSDLGenerator gives a
 * view three select operations and a table six.
 */
package com.cyvonor.sqlserver.builder;

import java.util.Collections;
import java.util.List;

/**
 * A table or view ("TABLE" or "VIEW") chosen for the OTD: its columns, indexes, primary key and
 * foreign key columns. The index and key lists may hold null entries (seeds that were missing).
 */
public class Table {

    private final String name;
    private String javaName;
    private final String catalog;
    private final String schema;
    private final String type;
    private TableColumn[] columns = new TableColumn[0];
    /**
     * Collections.EMPTY_LIST is immutable, so a caller must set a new list before adding entries;
     * adding to the default list throws UnsupportedOperationException.
     */
    private List indexList = Collections.EMPTY_LIST;
    private List primaryKeyColumnList = Collections.EMPTY_LIST;
    private List foreignKeyColumnList = Collections.EMPTY_LIST;

    public Table(String name, String javaName, String catalog, String schema, String type) {
        this.name = name;
        this.javaName = javaName;
        this.catalog = catalog;
        this.schema = schema;
        this.type = type;
    }

    public String getName() { return name; }
    public String getJavaName() { return javaName; }
    public void setJavaName(String javaName) { this.javaName = javaName; }
    public String getCatalog() { return catalog; }
    public String getSchema() { return schema; }
    public String getType() { return type; }

    public TableColumn[] getColumns() { return columns; }

    /** A null array gives no columns. */
    public void setColumns(TableColumn[] columns) {
        this.columns = columns == null ? new TableColumn[0] : columns;
    }

    public List getIndexList() { return indexList; }
    public void setIndexList(List indexList) { this.indexList = indexList; }
    public List getPrimaryKeyColumnList() { return primaryKeyColumnList; }
    public void setPrimaryKeyColumnList(List list) { this.primaryKeyColumnList = list; }
    public List getForeignKeyColumnList() { return foreignKeyColumnList; }
    public void setForeignKeyColumnList(List list) { this.foreignKeyColumnList = list; }

    /**
     * Counts the columns whose isSelected flag is true. Every column starts selected, so for
     * untouched columns this equals the array length, e.g. 4 of 4; an empty array gives 0.
     */
    public int getNumColumnsSelected() {
        int n = 0;
        for (TableColumn c : columns) {
            if (c.getIsSelected()) {
                n++;
            }
        }
        return n;
    }
}
