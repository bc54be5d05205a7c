package com.cyvonor.sqlserver.builder.dbmodel;

import java.util.ArrayList;
import java.util.List;

/** The object model of an OTD: its tables, views, procedures and prepared statements in order. */
public class DBObjectModelImpl implements DBObjectModel {

    /**
     * This is the base of the WSDL target namespace; WSDLGenerator appends "/" and the project
     * path.
     */
    public static final String NAMESPACE = "urn:cyvonor:sqlserver:otd";

    private final String javaName;
    private final List<DBObjectImpl> objects = new ArrayList<>();

    public DBObjectModelImpl(String javaName) { this.javaName = javaName; }

    /**
     * This returns the live list, and callers add objects to it directly.
     */
    public List getObjects() { return objects; }

    public String getNamespace() { return NAMESPACE; }

    public String getJavaName() { return javaName; }
}
