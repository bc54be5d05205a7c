/*
 * Stand-in for the vendor's TDS request that enlists a connection in a distributed transaction,
 * named by the cookie the coordinator gave at start, and removes it again. Here it goes to the
 * transaction-coordinator stand-in (XACoordinator).
 */
package com.JaldeLor.sqlserver.jdbc.sqlserver.tds;

import com.JaldeLor.sqlserver.jdbc.sqlserver.SQLServerConnection;
import com.JaldeLor.sqlserver.jdbc.sqlserver.XACoordinator;

import java.sql.SQLException;

public class TDSDTCRequest {

    private final SQLServerConnection connection;

    public TDSDTCRequest(SQLServerConnection connection) {
        this.connection = connection;
    }

    public void enlistConnection(byte[] cookie) throws SQLException {
        XACoordinator.enlist(cookie, connection);
    }

    public void unenlistConnection() throws SQLException {
        XACoordinator.unenlist(connection);
    }
}
