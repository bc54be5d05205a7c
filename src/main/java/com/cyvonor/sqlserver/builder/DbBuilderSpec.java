package com.cyvonor.sqlserver.builder;

import java.util.HashMap;
import java.util.Map;

/**
 * What the wizard hands the OTD builder, by name: DriverDisplayName, Driver, URL, UserName,
 * Password (plain), DbType, TableList, ProcedureList, PrepStmtList (Hashtables, null when not
 * chosen), UseFullTableName, UseFullProcedureName (Boolean), OtdName and DBVendorVersion. Values
 * may be null.
 */
public class DbBuilderSpec {

    /**
     * Setting a name again replaces its value. A name never set reads back as null, the same as
     * one set to null.
     */
    private final Map<String, Object> properties = new HashMap<>();

    public void setProperty(String name, Object value) { properties.put(name, value); }

    public Object getProperty(String name) { return properties.get(name); }
}
