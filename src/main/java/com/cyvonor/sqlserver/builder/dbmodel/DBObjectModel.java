package com.cyvonor.sqlserver.builder.dbmodel;

import java.util.List;

/** The database objects of an OTD, with the OTD's Java name and its WSDL namespace. */
public interface DBObjectModel {

    /**
     * The implementation holds DBObjectImpl instances in insertion order. WSDL operations are
     * generated in that order.
     */
    List getObjects();

    String getNamespace();

    String getJavaName();
}
