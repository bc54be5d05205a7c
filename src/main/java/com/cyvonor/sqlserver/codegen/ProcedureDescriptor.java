package com.cyvonor.sqlserver.codegen;

import java.util.ArrayList;

/**
 * <p>
 *
 * This class represents a procedure in the selected database, children of this class include classes that describe the parameters and
 * columns enclosed within the procedure.
 *
 */
public class ProcedureDescriptor extends DBObject {

    /**
     * numParameters and numResultSets are set on their own and are not derived from the lists, so
     * they can differ from their sizes.
     */
    private int numParameters;

    private boolean hasReturn;

    private ArrayList parameters;

    /**
     * resultSets stays null until setResultSets is called. The constructor does not create it.
     */
    private ArrayList resultSets;

    private int numResultSets;

    /**
      * Initializes the object to some default values.
      *
      */
    public ProcedureDescriptor() {
        numParameters = 0;
        hasReturn = false;
        parameters = null;
        // parameters starts as an empty list, so getResultSetParamPosition returns an empty array
        // before setParameters. After setParameters(null) it throws NullPointerException.
        parameters = new ArrayList();
    } // end constructor

    /**
     * Returns the numParameters.
     * @return int
     */
    public int getNumParameters() {
        return numParameters;
    }

    /**
     * Sets the numParameters.
     * @param numParameters The numParameters to set
     */
    public void setNumParameters(int numParameters) {
        this.numParameters = numParameters;
    }

    /**
     * Returns the hasReturn.
     * @return boolean
     */
    public boolean hasReturn() {
        return hasReturn;
    }

    /**
     * Sets the hasReturn.
     * @param hasReturn The hasReturn to set
     */
    public void setHasReturn(boolean hasReturn) {
        this.hasReturn = hasReturn;
    }

    /**
     * Returns the parameters.
     * @return ArrayList
     */
    public ArrayList getParameters() {
        return parameters;
    }

    /**
     * Sets the parameters.
     * @param parameters The parameters to set
     */
    public void setParameters(ArrayList parameters) {
        // The caller's list is kept as is, so later changes to it show here.
        this.parameters = parameters;
    }

    /**
     * Sets the resultSets ArrayList.
     * @param resultSets The resultSets ArrayList to set
     */
    public void setResultSets(ArrayList resultSets) {
        this.resultSets = resultSets;
    }

    /**
     * Gets the resultSets ArrayList.
     * @return resultSets ArrayList
     */
    public ArrayList getResultSets() {
        return resultSets;
    }

    /**
     * Sets the numResultSets value.
     * @param numResultSets The numResultSets value to set
     */
    public void setNumResultSets(int numResultSets) {
        this.numResultSets = numResultSets;
    }

    /**
     * Gets the numResultSets value.
     * @return int numResultSets
     */
    public int getNumResultSets() {
        return this.numResultSets;
    }
    
    /**
     * Returns a int array of the positions with result set parameters
     * @return int[]
     */
    public int[] getResultSetParamPosition() {
        int paramInc = 0;
        int rsInc = 0;
        int size;
        
        ArrayList rsPositions = new ArrayList();
        
        // Positions are zero-based indexes into parameters and count every element. For [IN,
        // RESULTSET, OUT, RESULTSET] the result is {1, 3}.
        for (paramInc = 0, size = parameters.size(); paramInc < size; ++paramInc) {
            // Elements of other types are skipped but still take up an index.
            if (parameters.get(paramInc) instanceof ParameterDescriptor) {
                // The match is exact and case-sensitive. Calling equals on the literal means a
                // null SQL type simply does not match.
                if ("RESULTSET".equals(((ParameterDescriptor)parameters.get(paramInc)).getSQLType())) {
                    rsPositions.add(new Integer(paramInc));
                }
                
            }
        }
        
        // Gives an empty array, never null, when nothing matches.
        int[] positions = new int[size = rsPositions.size()];
        for (int i = 0; i < size; ++i) {
            positions[i] = ((Integer)rsPositions.get(i)).intValue();
        }
        return positions;
    }
    
}
