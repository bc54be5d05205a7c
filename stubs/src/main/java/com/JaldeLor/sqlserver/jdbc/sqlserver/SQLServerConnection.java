/*
 * Stand-in for the vendor's SQL Server connection: opens its physical connection through the
 * driver stand-in (H2 behind it) from the connection properties; calls of the XA procedures
 * (exec ? = master..xp_jdbc_*2) go to the transaction-coordinator stand-in (XACoordinator), and
 * createTDSDTCRequest() gives the request that enlists this connection in a coordinator transaction.
 */
package com.JaldeLor.sqlserver.jdbc.sqlserver;

import com.JaldeLor.sqlserver.jdbc.base.BaseConnection;
import com.JaldeLor.sqlserver.jdbc.base.BaseConnectionProperties;
import com.JaldeLor.sqlserver.jdbc.base.BaseExceptions;
import com.JaldeLor.sqlserver.jdbc.sqlserver.tds.TDSDTCRequest;
import com.JaldeLor.sqlserver.util.UtilDebug;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.Properties;

public class SQLServerConnection extends BaseConnection {

    /** Opens the connection to serverName:portNumber, database databaseName, as user/password. */
    public void open(BaseConnectionProperties props, BaseExceptions exceptions, UtilDebug debug) throws SQLException {
        Properties info = new Properties();
        for (String name : new String[] {"user", "password"}) {
            if (props.get(name) != null) {
                info.setProperty(name, props.get(name));
            }
        }
        implConnection = new SQLServerDriver().connect(SQLServerDriver.PREFIX + props.get("serverName") + ":"
                + props.get("portNumber") + ";DatabaseName=" + props.get("databaseName"), info);
        connectProperties = props;
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        return sql.startsWith(XACoordinator.CALL) ? XACoordinator.prepareCall(sql) : super.prepareCall(sql);
    }

    public TDSDTCRequest createTDSDTCRequest() {
        return new TDSDTCRequest(this);
    }
}
