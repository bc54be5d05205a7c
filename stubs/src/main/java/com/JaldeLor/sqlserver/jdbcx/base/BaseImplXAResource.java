/*
 * Stand-in for the vendor driver base's XA resource: the subclass supplies the branch operations
 * as protected methods; getXAResource() hands out the javax.transaction.xa.XAResource that routes
 * each call to them, one call at a time. The XA connection calls open() once and close() when it
 * closes.
 */
package com.JaldeLor.sqlserver.jdbcx.base;

import com.JaldeLor.sqlserver.jdbc.base.BaseClassUtility;
import com.JaldeLor.sqlserver.jdbc.base.BaseConnection;
import com.JaldeLor.sqlserver.jdbc.base.BaseExceptions;

import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public abstract class BaseImplXAResource {

    protected BaseConnection connection;
    protected BaseExceptions exceptions;
    protected int requiredLocalAutoCommit;

    private final Adapter xaResource = new Adapter();

    protected BaseImplXAResource() {
        exceptions = new BaseExceptions(BaseClassUtility.getRootName(toString(), "ImplXAResource"));
    }

    protected abstract void open() throws SQLException;

    protected abstract void close() throws SQLException;

    protected abstract void start(Xid xid, int flags) throws XAException;

    protected abstract void end(Xid xid, int flags) throws XAException;

    protected abstract int prepare(Xid xid) throws XAException;

    protected abstract void commit(Xid xid, boolean onePhase) throws XAException;

    protected abstract void rollback(Xid xid) throws XAException;

    protected abstract void forget(Xid xid) throws XAException;

    protected abstract Xid[] recover(int flag) throws XAException;

    protected abstract boolean setTransactionTimeout(int seconds) throws XAException;

    protected abstract int getTransactionTimeout() throws XAException;

    protected abstract String getRmIdentification() throws XAException;

    public XAResource getXAResource() {
        return xaResource;
    }

    private final class Adapter implements XAResource {

        public synchronized void start(Xid xid, int flags) throws XAException {
            BaseImplXAResource.this.start(xid, flags);
        }

        public synchronized void end(Xid xid, int flags) throws XAException {
            BaseImplXAResource.this.end(xid, flags);
        }

        public synchronized int prepare(Xid xid) throws XAException {
            return BaseImplXAResource.this.prepare(xid);
        }

        public synchronized void commit(Xid xid, boolean onePhase) throws XAException {
            BaseImplXAResource.this.commit(xid, onePhase);
        }

        public synchronized void rollback(Xid xid) throws XAException {
            BaseImplXAResource.this.rollback(xid);
        }

        public synchronized void forget(Xid xid) throws XAException {
            BaseImplXAResource.this.forget(xid);
        }

        public synchronized Xid[] recover(int flag) throws XAException {
            return BaseImplXAResource.this.recover(flag);
        }

        public synchronized boolean setTransactionTimeout(int seconds) throws XAException {
            return BaseImplXAResource.this.setTransactionTimeout(seconds);
        }

        public synchronized int getTransactionTimeout() throws XAException {
            return BaseImplXAResource.this.getTransactionTimeout();
        }

        /** The same resource manager: the same server, port and database. */
        public boolean isSameRM(XAResource other) throws XAException {
            return other instanceof Adapter
                    && getRmIdentification().equals(((Adapter) other).owner().getRmIdentification());
        }

        private BaseImplXAResource owner() {
            return BaseImplXAResource.this;
        }
    }
}
