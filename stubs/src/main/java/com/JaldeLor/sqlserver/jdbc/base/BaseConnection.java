/*
 * Stand-in for the vendor driver base's connection: keeps the connection's properties and the
 * physical connection to the database (H2 behind the driver stand-in) that the subclass opened.
 */
package com.JaldeLor.sqlserver.jdbc.base;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class BaseConnection {

    protected BaseConnectionProperties connectProperties;
    protected Connection implConnection;

    public BaseConnectionProperties getConnectProperties() {
        return connectProperties;
    }

    /** The physical connection to the database. */
    public Connection getImplConnection() {
        return implConnection;
    }

    public int getTransactionIsolation() throws SQLException {
        return implConnection.getTransactionIsolation();
    }

    /** The JDBC levels go on to the database; the driver's own levels (e.g. 2112) are accepted and not passed on. */
    public void setTransactionIsolation(int level) throws SQLException {
        if (level == Connection.TRANSACTION_READ_UNCOMMITTED || level == Connection.TRANSACTION_READ_COMMITTED
                || level == Connection.TRANSACTION_REPEATABLE_READ || level == Connection.TRANSACTION_SERIALIZABLE) {
            implConnection.setTransactionIsolation(level);
        }
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        return implConnection.getMetaData();
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        return implConnection.prepareCall(sql);
    }

    public void close() throws SQLException {
        implConnection.close();
    }
}
