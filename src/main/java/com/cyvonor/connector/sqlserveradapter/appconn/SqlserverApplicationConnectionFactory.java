/*
 * Holds a SQL Server external application's settings as given through its setters. Each
 * getConnection call builds a new SQLServerDataSource from the current values and opens one
 * connection with it, so a setter change takes effect on the next call. The user and password go
 * straight to getConnection(user, password) and are never set on the data source.
 */
package com.cyvonor.connector.sqlserveradapter.appconn;

import com.JaldeLor.sqlserver.jdbcx.sqlserver.SQLServerDataSource;
import com.cyvonor.connector.appconn.common.ApplicationConnection;
import com.cyvonor.connector.appconn.common.ApplicationConnectionException;
import com.cyvonor.connector.appconn.common.ApplicationConnectionFactory;

import java.sql.SQLException;

/**
 * The connection factory of a SQL Server external application: its settings (server, port,
 * database, user, password) configure a SQLServerDataSource that gives the connections.
 */
public class SqlserverApplicationConnectionFactory implements ApplicationConnectionFactory {

    private String serverName;
    /**
     * Stays 0 if setPortNumber is never called, and is passed on unchanged.
     */
    private int portNumber;
    private String databaseName;
    private String user;
    private String password;

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * opens a connection to the external application.
     * @return a SqlserverApplicationConnection
     */
    public ApplicationConnection getConnection() throws ApplicationConnectionException {
        SQLServerDataSource ds = new SQLServerDataSource();
        ds.setServerName(serverName);
        ds.setPortNumber(portNumber);
        ds.setDatabaseName(databaseName);
        try {
            // A new wrapper and JDBC connection on every call; the caller owns it and closes it
            // through close.
            return new SqlserverApplicationConnection(ds.getConnection(user, password));
        } catch (SQLException e) {
            // The SQL error's message is kept, and the SQLException is kept as the cause.
            throw new ApplicationConnectionException(e.getMessage(), e);
        }
    }
}
