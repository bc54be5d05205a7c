package com.cyvonor.connector.sqlserveradapter.appconn;

import com.cyvonor.connector.appconn.common.ApplicationConnection;
import com.cyvonor.connector.appconn.common.ApplicationConnectionException;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The application connection to a SQL Server external application: it holds the JDBC connection
 * the OTD runs its SQL on.
 */
public class SqlserverApplicationConnection implements ApplicationConnection {

    private Connection connection;

    public SqlserverApplicationConnection(Connection connection) {
        // The connection is kept as given, and close closes it.
        this.connection = connection;
    }

    /**
     * the JDBC connection.
     * @return
     */
    public Connection getConnection() {
        return connection;
    }

    /**
     * closes the JDBC connection.
     */
    public void close() throws ApplicationConnectionException {
        try {
            // Callers of the ApplicationConnection interface see only
            // ApplicationConnectionException, with the SQLException as its cause.
            connection.close();
        } catch (SQLException e) {
            throw new ApplicationConnectionException(e.getMessage(), e);
        }
    }
}
