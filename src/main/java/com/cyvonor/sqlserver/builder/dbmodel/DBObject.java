package com.cyvonor.sqlserver.builder.dbmodel;

/** A database object of an OTD (table, view, procedure or prepared statement) in the object model. */
public interface DBObject {

    /**
     * This is the name as the database spells it. getJavaName is what WSDL operation names are
     * built from.
     */
    String getName();

    String getJavaName();

    /** "TABLE", "VIEW", the procedure's type, or "PREPARED_STATEMENT". */
    String getType();
}
