/*
 * Carries the description of one result column as mutable bean properties. DatabaseObjectFactory
 * maps each column to an output field, using the label when it is non-empty and the name
 * otherwise, and WSDLGenerator picks the column's XML type from javaType.
 */
package com.cyvonor.sqlserver.builder;

/** A column of a result set returned by a procedure or prepared statement. */
public class ResultSetColumn {

    private String name;
    /**
     * Starts as "" rather than null, so a column whose label was never set falls back to its name
     * in the factory's isEmpty test.
     */
    private String label = "";
    /**
     * Must be a key of WSDLGenerator.builtInTypes, or generating the WSDL throws once it reaches a
     * select statement that returns this column.
     */
    private String javaType;
    private String sqlType;
    private int ordinalPosition;
    private int numericPrecision;
    private int numericScale;
    private boolean isNullable;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getJavaType() { return javaType; }
    public void setJavaType(String javaType) { this.javaType = javaType; }
    public String getSqlType() { return sqlType; }
    public void setSqlType(String sqlType) { this.sqlType = sqlType; }
    public int getOrdinalPosition() { return ordinalPosition; }
    public void setOrdinalPosition(int ordinalPosition) { this.ordinalPosition = ordinalPosition; }
    public int getNumericPrecision() { return numericPrecision; }
    public void setNumericPrecision(int numericPrecision) { this.numericPrecision = numericPrecision; }
    public int getNumericScale() { return numericScale; }
    public void setNumericScale(int numericScale) { this.numericScale = numericScale; }
    public boolean getIsNullable() { return isNullable; }
    public void setIsNullable(boolean isNullable) { this.isNullable = isNullable; }
}
