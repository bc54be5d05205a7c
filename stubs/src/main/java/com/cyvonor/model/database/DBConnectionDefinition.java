/* Stand-in for the platform's JDBC connection definition: driver class, URL, user and (plain) password. */
package com.cyvonor.model.database;

public class DBConnectionDefinition {

    private final String driverClass;
    private final String connectionURL;
    private final String userName;
    private final String password;

    public DBConnectionDefinition(String driverClass, String connectionURL, String userName, String password) {
        this.driverClass = driverClass;
        this.connectionURL = connectionURL;
        this.userName = userName;
        this.password = password;
    }

    public String getDriverClass() { return driverClass; }
    public String getConnectionURL() { return connectionURL; }
    public String getUserName() { return userName; }
    public String getPassword() { return password; }
}
