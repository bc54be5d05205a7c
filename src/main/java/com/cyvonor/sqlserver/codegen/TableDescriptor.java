package com.cyvonor.sqlserver.codegen;

import java.util.ArrayList;

public class TableDescriptor extends DBObject{
    

    /**
     * numColumns is set separately and is not kept in step with columns.size(). The default is 0.
     */
    private int numColumns;
    private ArrayList columns = null;


    /**
     * Init some of the data	 
     */
    public TableDescriptor(){
        // columns starts empty rather than null until setColumns replaces it.
        columns = new ArrayList();
    }//end init
    
    /**
     * Returns the numColumns.
     * @return int
     */
    public int getNumColumns() {
        return numColumns;
    }
    
    /**
     * Sets the numColumns.
     * @param numColumns The numColumns to set
     */
    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
    }

    /**
     * getter for columns.
     * @return
     */
    public ArrayList getColumns() {
        return columns;
    }

    /**
     * Sets the columns.
     * @param columns The columns to set
     */
    public void setColumns(ArrayList columns) {
        this.columns = columns;
    }

}//end class
