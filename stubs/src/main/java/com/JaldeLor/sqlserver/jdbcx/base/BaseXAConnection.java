/*
 * Stand-in for the vendor driver base's XA connection: a pooled connection with the XA resource of
 * its physical connection, opened with it and closed with it.
 */
package com.JaldeLor.sqlserver.jdbcx.base;

import com.JaldeLor.sqlserver.jdbc.base.BaseConnection;

import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

public class BaseXAConnection extends BasePooledConnection implements XAConnection {

    private final BaseImplXAResource resource;

    public BaseXAConnection(BaseConnection connection, BaseImplXAResource resource) throws SQLException {
        super(connection);
        this.resource = resource;
        resource.open();
    }

    public XAResource getXAResource() {
        return resource.getXAResource();
    }

    public void close() throws SQLException {
        try {
            resource.close();
        } finally {
            super.close();
        }
    }
}
