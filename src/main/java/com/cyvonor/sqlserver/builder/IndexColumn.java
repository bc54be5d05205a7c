/*
 * Holds one index column, set once in the constructor and written by DbOtdBuilder.writeTable into
 * a <table>Index<k> seed.
 */
package com.cyvonor.sqlserver.builder;

/** One column of an index of a table. */
public class IndexColumn {

    private final String columnName;
    private final String indexName;
    /**
     * type and ordinalPosition are shorts that are widened to Integer in the seed, as cardinality
     * is.
     */
    private final short type;
    private final short ordinalPosition;
    private final boolean isUnique;
    /**
     * A null sort order is stored as an empty string in the seed.
     */
    private final String sortOrder;
    private final int cardinality;

    public IndexColumn(String columnName, String indexName, short type, short ordinalPosition,
            boolean isUnique, String sortOrder, int cardinality) {
        this.columnName = columnName;
        this.indexName = indexName;
        this.type = type;
        this.ordinalPosition = ordinalPosition;
        this.isUnique = isUnique;
        this.sortOrder = sortOrder;
        this.cardinality = cardinality;
    }

    public String getColumnName() { return columnName; }
    public String getIndexName() { return indexName; }
    public short getType() { return type; }
    public short getOrdinalPosition() { return ordinalPosition; }
    public boolean getIsUnique() { return isUnique; }
    public String getSortOrder() { return sortOrder; }
    public int getCardinality() { return cardinality; }
}
