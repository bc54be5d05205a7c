package com.cyvonor.sqlserver.codegen;

import java.util.ArrayList;

/**
 * Descriptor of the result set of a prepared statement.
 */
public class PreparedStmtResultSetDescriptor extends DBObject {

    /** the columns (ColumnDescriptor) in this result set */
    private ArrayList columns = new ArrayList();

    /**
     * Returns the live list, so changes through it alter this result set's columns.
     */
    public ArrayList getColumns() {
        return columns;
    }

    public void setColumns(ArrayList columns) {
        this.columns = columns;
    }
}
