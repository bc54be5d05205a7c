/*
 * Stand-in for the vendor's SQL Server JDBC driver. No SQL Server runs here: the driver accepts
 * jdbc:JaldeLor:sqlserver://HOST:PORT;DatabaseName=DB[;name=value...] and hands on to the H2 TCP
 * server at that host and port, database DB (under the server's base directory), in MSSQLServer
 * mode.
 */
package com.JaldeLor.sqlserver.jdbc.sqlserver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class SQLServerDriver implements Driver {

    public static final String PREFIX = "jdbc:JaldeLor:sqlserver://";

    static {
        try {
            DriverManager.registerDriver(new SQLServerDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** The H2 URL for a URL of this driver, or null if it is not one. */
    public static String toH2Url(String url) {
        if (url == null || !url.startsWith(PREFIX)) {
            return null;
        }
        String rest = url.substring(PREFIX.length());
        String hostPort = rest;
        String database = "";
        int semi = rest.indexOf(';');
        if (semi >= 0) {
            hostPort = rest.substring(0, semi);
            for (String pair : rest.substring(semi + 1).split(";")) {
                if (pair.regionMatches(true, 0, "DatabaseName=", 0, 13)) {
                    database = pair.substring(13);
                }
            }
        }
        // "./" names the database under the H2 server's -baseDir, also when that is a relative path
        return "jdbc:h2:tcp://" + hostPort + "/./" + database + ";MODE=MSSQLServer";
    }

    public Connection connect(String url, Properties info) throws SQLException {
        String h2 = toH2Url(url);
        return h2 == null ? null : DriverManager.getConnection(h2, info);
    }

    public boolean acceptsURL(String url) {
        return toH2Url(url) != null;
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 3;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
