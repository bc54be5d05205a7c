/*
 * Stand-in for the database server's transaction coordinator: answers the XA procedures
 * (exec ? = master..xp_jdbc_open2 ... xp_jdbc_recover2) and the TDS enlist/unenlist request. It keeps
 * the branches by their packed Xid (format id 4 bytes low byte first, gtrid length, bqual length,
 * gtrid, bqual), active, ended or prepared; the cookie of a branch is its packed Xid. A connection
 * enlisted in a branch works in one database (H2) transaction until the branch is committed or
 * rolled back. Parameter 1 of each procedure is the return code: XA_OK, a vote or a count, or a
 * negative XAException code. Timeouts and end flags are taken but not acted on; no branch is
 * completed heuristically.
 */
package com.JaldeLor.sqlserver.jdbc.sqlserver;

import com.JaldeLor.sqlserver.jdbc.base.BaseConnection;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

public final class XACoordinator {

    public static final String CALL = "exec ? = master..xp_jdbc_";

    private static final int ACTIVE = 0, ENDED = 1, PREPARED = 2;

    private static final class Branch {
        byte[] xid;
        String group;
        int state = ACTIVE;
        List<BaseConnection> connections = new ArrayList<>();
    }

    private static final Map<String, Branch> branches = new LinkedHashMap<>();

    private XACoordinator() {
    }

    /** A statement for one of the procedures: it keeps the parameters and runs the procedure on executeUpdate. */
    static CallableStatement prepareCall(String sql) {
        String procedure = sql.substring(CALL.length()).split("2")[0];
        Map<Integer, Object> params = new HashMap<>();
        return (CallableStatement) Proxy.newProxyInstance(XACoordinator.class.getClassLoader(),
                new Class<?>[] {CallableStatement.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "registerOutParameter":
                    case "close":
                        return null;
                    case "setBytes":
                    case "setInt":
                    case "setString":
                        params.put((Integer) args[0], args[1]);
                        return null;
                    case "setNull":
                        params.put((Integer) args[0], null);
                        return null;
                    case "executeUpdate":
                        params.put(1, call(procedure, params));
                        return 0;
                    case "getInt":
                    case "getBytes":
                        // A parameter never set, or set with setNull, comes back as null here. For
                        // getInt the proxy then throws a NullPointerException, where a JDBC
                        // CallableStatement returns 0 for SQL NULL.
                        return params.get(args[0]);
                    case "toString":
                        return sql;
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "equals":
                        return proxy == args[0];
                    default:
                        // Only the calls listed above are answered. Any other call, including
                        // execute() and getObject(), throws SQLFeatureNotSupportedException, where
                        // a driver's CallableStatement carries it out.
                        throw new SQLFeatureNotSupportedException(method.getName());
                    }
                });
    }

    private static synchronized int call(String procedure, Map<Integer, Object> p) throws SQLException {
        if (procedure.equals("open") || procedure.equals("close")) {
            return XAResource.XA_OK;
        }
        if (procedure.equals("recover")) {
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            int count = 0;
            if (((Integer) p.get(2) & XAResource.TMSTARTRSCAN) != 0) {
                for (Branch b : branches.values()) {
                    if (b.state == PREPARED && Objects.equals(b.group, p.get(4))) {
                        packed.writeBytes(b.xid);
                        count++;
                    }
                }
            }
            p.put(3, packed.toByteArray());
            return count;
        }
        byte[] xid = (byte[]) p.get(2);
        int flags = (Integer) p.get(3);
        String key = HexFormat.of().formatHex(xid);
        Branch b = branches.get(key);
        if (procedure.equals("start")) {
            if ((flags & (XAResource.TMJOIN | XAResource.TMRESUME)) == 0) {
                if (b != null) {
                    return XAException.XAER_DUPID;
                }
                b = new Branch();
                b.xid = xid;
                b.group = (String) p.get(6);
                branches.put(key, b);
            } else if (b == null || b.state != ENDED) {
                return b == null ? XAException.XAER_NOTA : XAException.XAER_PROTO;
            }
            b.state = ACTIVE;
            p.put(4, xid);
            return XAResource.XA_OK;
        }
        if (b == null) {
            return XAException.XAER_NOTA;
        }
        switch (procedure) {
        case "end":
            if (b.state != ACTIVE) {
                return XAException.XAER_PROTO;
            }
            b.state = ENDED;
            return XAResource.XA_OK;
        case "prepare":
            if (b.state != ENDED) {
                return XAException.XAER_PROTO;
            }
            if (b.connections.isEmpty()) {
                branches.remove(key);
                return XAResource.XA_RDONLY;
            }
            b.state = PREPARED;
            return XAResource.XA_OK;
        case "commit":
            if (b.state != ((flags & XAResource.TMONEPHASE) != 0 ? ENDED : PREPARED)) {
                return XAException.XAER_PROTO;
            }
            return complete(key, b, true);
        case "rollback":
            return b.state == ACTIVE ? XAException.XAER_PROTO : complete(key, b, false);
        default:
            // forget: no branch is ever completed heuristically
            return XAException.XAER_PROTO;
        }
    }

    /** Commits or rolls back the work of the branch's connections and drops the branch. */
    private static int complete(String key, Branch b, boolean commit) {
        branches.remove(key);
        int rc = XAResource.XA_OK;
        for (BaseConnection c : b.connections) {
            try {
                if (commit) {
                    c.getImplConnection().commit();
                } else {
                    c.getImplConnection().rollback();
                }
                c.getImplConnection().setAutoCommit(true);
            } catch (SQLException e) {
                rc = XAException.XAER_RMERR;
            }
        }
        return rc;
    }

    /** Enlists the connection in the active branch the cookie names: its work joins that branch. */
    public static synchronized void enlist(byte[] cookie, BaseConnection connection) throws SQLException {
        Branch b = cookie == null ? null : branches.get(HexFormat.of().formatHex(cookie));
        if (b == null || b.state != ACTIVE) {
            throw new SQLException("No active distributed transaction for this cookie.");
        }
        connection.getImplConnection().setAutoCommit(false);
        if (!b.connections.contains(connection)) {
            b.connections.add(connection);
        }
    }

    /**
     * Removes the connection from its branch. The work it did stays in the branch (its database
     * transaction) until the branch completes; work it does before that joins it too.
     */
    public static void unenlist(BaseConnection connection) {
    }
}
