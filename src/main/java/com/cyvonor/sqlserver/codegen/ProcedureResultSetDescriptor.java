package com.cyvonor.sqlserver.codegen;

import java.util.ArrayList;

/**
 * <p>
 *
 * This class is a descriptor for a result set returned by a procedure
 *
 */
public class ProcedureResultSetDescriptor extends DBObject {

    /** the columns in this result set */
    private ArrayList columns = new ArrayList();

    /**
     * Sets the list of columns.
     * @param cols The columns ArrayList to set
     */
    public void setColumns(ArrayList cols) {
        // null is accepted and makes getNumColms return -1.
        columns = cols;
    }

    /**
     * Gets the list of columns.
     * @return ArrayList containing the columns
     */
    public ArrayList getColumns() {
        return columns;
    }


    /**
     * Gets the number of columns.
     * @return the number of columns, or -1 if there is no column list
     */
    public int getNumColms() {
        // -1 tells a null list apart from an empty one, which gives 0.
        return (columns != null ? columns.size() : -1);
    }


}
