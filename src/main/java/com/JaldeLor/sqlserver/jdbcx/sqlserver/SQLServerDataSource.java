/*
 * Gives SQL Server connections in plain, pooled and XA form from the server, port, database and
 * credentials held by BaseDataSource. Each no-argument getter passes the configured user and
 * password to its two-argument form. Plain connections go through SQLServerDriver.connect with the
 * URL from getURL. Pooled and XA connections instead come from open, which passes the same
 * settings to a new SQLServerConnection as named properties. The XA form gives one connection both
 * to the BaseXAConnection and to its SQLServerImplXAResource.
 */
package com.JaldeLor.sqlserver.jdbcx.sqlserver;

import com.JaldeLor.sqlserver.jdbc.base.BaseConnectionProperties;
import com.JaldeLor.sqlserver.jdbc.base.BaseExceptions;
import com.JaldeLor.sqlserver.jdbc.sqlserver.SQLServerConnection;
import com.JaldeLor.sqlserver.jdbc.sqlserver.SQLServerDriver;
import com.JaldeLor.sqlserver.jdbcx.base.BaseDataSource;
import com.JaldeLor.sqlserver.jdbcx.base.BasePooledConnection;
import com.JaldeLor.sqlserver.jdbcx.base.BaseXAConnection;
import com.JaldeLor.sqlserver.util.UtilDebug;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;
import javax.sql.XAConnection;
import javax.sql.XADataSource;

/**
 * Data source for SQL Server, configured with serverName, portNumber, databaseName, user and
 * password. It gives plain connections, the pooled connections a connection pool uses, and XA
 * connections whose XAResource is a SQLServerImplXAResource on the connection.
 */
public class SQLServerDataSource extends BaseDataSource implements DataSource, ConnectionPoolDataSource, XADataSource
{
    /** The driver URL: jdbc:JaldeLor:sqlserver://HOST:PORT;DatabaseName=DB */
    public String getURL()
    {
        // With server "db1", port 1433 and database "sales" this gives PREFIX followed by
        // "db1:1433;DatabaseName=sales"; a null server or database appears as the text "null".
        return SQLServerDriver.PREFIX + getServerName() + ":" + getPortNumber() + ";DatabaseName=" + getDatabaseName();
    }

    public Connection getConnection() throws SQLException
    {
        return getConnection(getUser(), getPassword());
    }

    public Connection getConnection(String user, String password) throws SQLException
    {
        Properties info = new Properties();
        // Null credentials are left out, because Properties, being a Hashtable, cannot hold a null
        // value.
        if (user != null) info.setProperty("user", user);
        if (password != null) info.setProperty("password", password);
        // A new driver instance and a new physical connection on every call; the caller owns and
        // closes it.
        return new SQLServerDriver().connect(getURL(), info);
    }

    public PooledConnection getPooledConnection() throws SQLException
    {
        return getPooledConnection(getUser(), getPassword());
    }

    public PooledConnection getPooledConnection(String user, String password) throws SQLException
    {
        // Each call opens its own physical connection for the pooled wrapper.
        return new BasePooledConnection(open(user, password));
    }

    public XAConnection getXAConnection() throws SQLException
    {
        return getXAConnection(getUser(), getPassword());
    }

    public XAConnection getXAConnection(String user, String password) throws SQLException
    {
        SQLServerConnection connection = open(user, password);
        // The XA resource works on the same connection the XAConnection wraps, so its transaction
        // calls act on that session.
        return new BaseXAConnection(connection, new SQLServerImplXAResource(this, connection));
    }

    private SQLServerConnection open(String user, String password) throws SQLException
    {
        BaseConnectionProperties props = new BaseConnectionProperties();
        props.put("serverName", getServerName());
        // The port is stored as its decimal text, e.g. 1433 becomes "1433".
        props.put("portNumber", String.valueOf(getPortNumber()));
        props.put("databaseName", getDatabaseName());
        // User and password go to put as given, null included, unlike getConnection, which drops
        // null values.
        props.put("user", user);
        props.put("password", password);
        SQLServerConnection connection = new SQLServerConnection();
        connection.open(props, new BaseExceptions("SQLServer"), new UtilDebug());
        return connection;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        // Only this object itself can be unwrapped, as any class or interface it is an instance
        // of; no other object is wrapped.
        if (iface.isInstance(this)) return iface.cast(this);
        throw new SQLException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface)
    {
        return iface.isInstance(this);
    }
}
