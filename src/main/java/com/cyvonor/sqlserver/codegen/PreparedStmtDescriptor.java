package com.cyvonor.sqlserver.codegen;

import java.util.ArrayList;

/**
 * Descriptor of a prepared statement: its SQL text, parameters and result set.
 */
public class PreparedStmtDescriptor extends DBObject {

    private String sqlText = "";
    /**
     * Kept apart from the parameters list and never derived from it, so whoever fills the list
     * must set this count as well.
     */
    private int numParameters = 0;
    /** ParameterDescriptor of each '?' */
    private ArrayList parameters = new ArrayList();
    /** null when the statement returns no result set */
    private PreparedStmtResultSetDescriptor psResultSetDesc;

    public String getSqlText() {
        return sqlText;
    }

    public void setSqlText(String sqlText) {
        this.sqlText = sqlText;
    }

    public int getNumParameters() {
        return numParameters;
    }

    public void setNumParameters(int numParameters) {
        this.numParameters = numParameters;
    }

    /**
     * Returns the live list, not a copy, so adding or removing through it changes this descriptor.
     */
    public ArrayList getParameters() {
        return parameters;
    }

    public void setParameters(ArrayList parameters) {
        this.parameters = parameters;
    }

    public PreparedStmtResultSetDescriptor getPSResultSetDesc() {
        return psResultSetDesc;
    }

    public void setPSResultSetDesc(PreparedStmtResultSetDescriptor psResultSetDesc) {
        this.psResultSetDesc = psResultSetDesc;
    }
}
