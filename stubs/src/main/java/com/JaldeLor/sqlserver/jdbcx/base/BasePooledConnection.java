/*
 * Stand-in for the vendor driver base's pooled connection: one physical connection of the driver.
 * getConnection() hands out a handle to it whose close() tells the listeners (the pool) that it is
 * free again instead of closing it; close() closes the physical connection.
 */
package com.JaldeLor.sqlserver.jdbcx.base;

import com.JaldeLor.sqlserver.jdbc.base.BaseConnection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

public class BasePooledConnection implements PooledConnection {

    protected final BaseConnection connection;
    private final List<ConnectionEventListener> listeners = new CopyOnWriteArrayList<>();

    public BasePooledConnection(BaseConnection connection) {
        this.connection = connection;
    }

    public Connection getConnection() throws SQLException {
        Connection physical = connection.getImplConnection();
        if (physical.isClosed()) {
            throw new SQLException("The pooled connection is closed.");
        }
        boolean[] closed = {false};
        return (Connection) Proxy.newProxyInstance(BasePooledConnection.class.getClassLoader(),
                new Class<?>[] {Connection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("close")) {
                        if (!closed[0]) {
                            closed[0] = true;
                            for (ConnectionEventListener l : listeners) {
                                l.connectionClosed(new ConnectionEvent(this));
                            }
                        }
                        return null;
                    }
                    if (method.getName().equals("isClosed")) {
                        return closed[0];
                    }
                    if (closed[0]) {
                        throw new SQLException("The connection is closed.");
                    }
                    try {
                        return method.invoke(physical, args);
                    } catch (InvocationTargetException e) {
                        // An error from the physical connection goes only to the caller; the
                        // listeners never get connectionErrorOccurred, which a JDBC driver sends
                        // to them before it throws on a fatal error.
                        throw e.getCause();
                    }
                });
    }

    public void close() throws SQLException {
        connection.close();
    }

    public void addConnectionEventListener(ConnectionEventListener listener) {
        listeners.add(listener);
    }

    public void removeConnectionEventListener(ConnectionEventListener listener) {
        listeners.remove(listener);
    }

    /** This stand-in raises no statement events. */
    public void addStatementEventListener(StatementEventListener listener) {
    }

    public void removeStatementEventListener(StatementEventListener listener) {
    }
}
