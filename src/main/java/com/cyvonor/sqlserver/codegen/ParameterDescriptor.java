package com.cyvonor.sqlserver.codegen;

/** 
 * parameter descriptor for code that describes db paramaters. 
 */
public class ParameterDescriptor extends DBObjectChild {

    // type of parameter
    private String paramType = "";
    // parameter ordinal position
    private int ordinalPosition = 0;

    /**
     * getter for parameter type.
     * @return
     */
    public String getParamType() {
        return paramType;
    }

    public void setParamType(String paramType) {
        // paramType starts as "" rather than null, so the getter returns null only after null is
        // set.
        this.paramType = paramType;
    }

	/**
	 * getter for ordinal position for arg.
	 * @return
	 */
    public int getOrdinalPosition() {
        return ordinalPosition;
    }

	/**
	 * sets the ordinal position. 
	 * @param ordinalPosition
	 */
    public void setOrdinalPosition(int ordinalPosition) {
        // Stored as given with no range check. The default is 0.
        this.ordinalPosition = ordinalPosition;
    }

}
