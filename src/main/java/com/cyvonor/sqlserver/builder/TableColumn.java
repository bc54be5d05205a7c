/*
 * Holds one column's metadata and the user's choice to keep it as plain mutable properties. Only
 * selected columns become fields in DatabaseObjectFactory, which makes their Java names with
 * Utils.toJavaName. WSDLGenerator then uses javaType to pick the XML schema type of each element.
 */
package com.cyvonor.sqlserver.builder;

/**
 * A column of a table or view, as read from the database metadata or from the OTD's seeds. A new
 * column is selected (part of the OTD) until the user deselects it.
 */
public class TableColumn {

    private String name;
    /**
     * For a selected column this must be a key of WSDLGenerator.builtInTypes, or WSDL generation
     * throws when it builds this table's select, insert or update types.
     */
    private String javaType;
    private String sqlType;
    /**
     * The numeric code of the SQL type, kept beside the type name in sqlType; the factory passes
     * only sqlType and javaType on to the object model.
     */
    private int sqlTypeCode;
    private boolean isNullable;
    /**
     * Defaults to true, so a newly built column is part of the OTD and counted by
     * Table.getNumColumnsSelected until setIsSelected(false) is called.
     */
    private boolean isSelected = true;
    private boolean isPrimaryKey;
    private boolean isForeignKey;
    private int ordinalPosition;
    private int numericPrecision;
    private int numericScale;
    private int numericRadix;
    /**
     * Starts as "" rather than null for a column that has no default.
     */
    private String defaultValue = "";

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getJavaType() { return javaType; }
    public void setJavaType(String javaType) { this.javaType = javaType; }
    public String getSqlType() { return sqlType; }
    public void setSqlType(String sqlType) { this.sqlType = sqlType; }
    public int getSqlTypeCode() { return sqlTypeCode; }
    public void setSqlTypeCode(int sqlTypeCode) { this.sqlTypeCode = sqlTypeCode; }
    public boolean getIsNullable() { return isNullable; }
    public void setIsNullable(boolean isNullable) { this.isNullable = isNullable; }
    public boolean getIsSelected() { return isSelected; }
    public void setIsSelected(boolean isSelected) { this.isSelected = isSelected; }
    public boolean getIsPrimaryKey() { return isPrimaryKey; }
    public void setIsPrimaryKey(boolean isPrimaryKey) { this.isPrimaryKey = isPrimaryKey; }
    public boolean getIsForeignKey() { return isForeignKey; }
    public void setIsForeignKey(boolean isForeignKey) { this.isForeignKey = isForeignKey; }
    public int getOrdinalPosition() { return ordinalPosition; }
    public void setOrdinalPosition(int ordinalPosition) { this.ordinalPosition = ordinalPosition; }
    public int getNumericPrecision() { return numericPrecision; }
    public void setNumericPrecision(int numericPrecision) { this.numericPrecision = numericPrecision; }
    public int getNumericScale() { return numericScale; }
    public void setNumericScale(int numericScale) { this.numericScale = numericScale; }
    public int getNumericRadix() { return numericRadix; }
    public void setNumericRadix(int numericRadix) { this.numericRadix = numericRadix; }
    public String getDefaultValue() { return defaultValue; }
    public void setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }
}
