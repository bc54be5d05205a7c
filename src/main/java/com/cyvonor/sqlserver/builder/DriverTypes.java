package com.cyvonor.sqlserver.builder;

/**
 * The JDBC driver types the wizard offers (one: the SQL Server driver), by display name. The URL
 * a type builds is "jdbc:JaldeLor:sqlserver://HOST:PORT;DatabaseName=DB", the form Memento parses
 * back into host, port and database.
 */
public class DriverTypes {

    /** A driver type: its display name, driver class and URL prefix. */
    public static class TypeInfo {
        private final String displayName;
        private final String driverClassName;
        private final String urlPrefix;

        TypeInfo(String displayName, String driverClassName, String urlPrefix) {
            this.displayName = displayName;
            this.driverClassName = driverClassName;
            this.urlPrefix = urlPrefix;
        }

        public String getDisplayName() { return displayName; }
        public String getDriverClassName() { return driverClassName; }
        public String getUrlPrefix() { return urlPrefix; }
    }

    /**
     * Display names must be unique, because getTypeInfo returns the first match.
     */
    private static final TypeInfo[] TYPES = {
        new TypeInfo("SQL Server", "com.JaldeLor.sqlserver.jdbc.sqlserver.SQLServerDriver", "jdbc:JaldeLor:sqlserver://"),
    };

    public static String[] getDisplayNames() {
        String[] names = new String[TYPES.length];
        for (int i = 0; i < TYPES.length; i++) {
            names[i] = TYPES[i].getDisplayName();
        }
        return names;
    }

    /** The driver type with this display name, or null. */
    public static TypeInfo getTypeInfo(String displayName) {
        for (TypeInfo t : TYPES) {
            // equals is called on the table entry, so a null display name yields null rather than
            // throwing.
            if (t.getDisplayName().equals(displayName)) {
                return t;
            }
        }
        return null;
    }

    /**
     * The connection URL for the driver type, or null for an unknown display name. User and
     * password are given to the driver apart from the URL.
     */
    public static String makeUrl(String displayName, String host, String port, String database,
            String user, String password) {
        TypeInfo t = getTypeInfo(displayName);
        if (t == null) {
            return null;
        }
        return t.getUrlPrefix() + host + ":" + port + ";DatabaseName=" + database;
    }
}
