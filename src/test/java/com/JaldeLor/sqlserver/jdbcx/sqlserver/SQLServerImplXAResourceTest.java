/*
 * These tests exercise the XA resource of SQLServerDataSource against an H2 TCP server started
 * once for the class in a temporary directory. The class setup creates table T, which every test
 * shares. Each test opens its own XAConnection and closes it in finally. The branch test uses
 * distinct ids, 1 and 2, so its row counts do not overlap. rows() counts through a separate
 * ordinary connection, so it sees only what another session would see. The tests check four
 * things: the branch lifecycle, protocol errors, error codes, and recovery of prepared Xids.
 */
package com.JaldeLor.sqlserver.jdbcx.sqlserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.JaldeLor.sqlserver.jdbcx.base.BaseXid;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.h2.tools.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SQLServerImplXAResourceTest {

    private static Server server;
    private static SQLServerDataSource ds;

    @BeforeClass
    public static void startDatabase() throws Exception {
        // Port 0 lets the server pick a free port, which getPort reads back. -ifNotExists lets the
        // first connection create the database "xa".
        server = Server.createTcpServer("-tcpPort", "0", "-ifNotExists", "-baseDir",
                Files.createTempDirectory("xa").toString()).start();
        ds = new SQLServerDataSource();
        ds.setServerName("localhost");
        ds.setPortNumber(server.getPort());
        ds.setDatabaseName("xa");
        ds.setUser("sa");
        ds.setPassword("sa");
        try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE T (ID INT)");
        }
    }

    @AfterClass
    public static void stopDatabase() {
        server.stop();
    }

    /**
     * The string bytes use the platform default charset, the same charset recover's results are
     * decoded with later.
     */
    private static Xid xid(int formatId, String gtrid, String bqual) {
        return new BaseXid(formatId, gtrid.getBytes(), bqual.getBytes());
    }

    /**
     * A new connection per count keeps the count outside any XA branch being tested.
     */
    private static int rows(int id) throws SQLException {
        try (Connection c = ds.getConnection();
                PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM T WHERE ID = ?")) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    private static void insert(Connection c, int id) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("INSERT INTO T (ID) VALUES (?)")) {
            ps.setInt(1, id);
            ps.executeUpdate();
        }
    }

    private static void assertXAError(int code, XAException e) {
        assertEquals(code, e.errorCode);
    }

    /** A branch's work is seen only after a two-phase commit; a rolled-back branch leaves nothing. */
    @Test
    public void branchesCommitAndRollBackTheConnectionsWork() throws Exception {
        XAConnection xc = ds.getXAConnection();
        try {
            XAResource xa = xc.getXAResource();
            Connection c = xc.getConnection();
            Xid commit = xid(1, "branch", "a");
            // From here until end, work on connection c belongs to this branch.
            xa.start(commit, XAResource.TMNOFLAGS);
            insert(c, 1);
            xa.end(commit, XAResource.TMSUCCESS);
            // After end but before commit, another session still sees no row with id 1.
            assertEquals(0, rows(1));
            assertEquals(XAResource.XA_OK, xa.prepare(commit));
            // false asks for a two-phase commit, which the prepare before it makes valid.
            xa.commit(commit, false);
            assertEquals(1, rows(1));

            // Same global id with a different branch qualifier makes a new branch. It is rolled
            // back without ever being prepared.
            Xid rollback = xid(1, "branch", "b");
            xa.start(rollback, XAResource.TMNOFLAGS);
            insert(c, 2);
            xa.end(rollback, XAResource.TMSUCCESS);
            xa.rollback(rollback);
            assertEquals(0, rows(2));
        } finally {
            xc.close();
        }
    }

    @Test
    public void startWithoutFlagsWhileEnlistedIsAProtocolError() throws Exception {
        XAConnection xc = ds.getXAConnection();
        try {
            XAResource xa = xc.getXAResource();
            Xid first = xid(1, "twice", "a");
            xa.start(first, XAResource.TMNOFLAGS);
            try {
                // The first branch is still associated with the resource, so a new start with
                // TMNOFLAGS must fail with XAER_PROTO.
                xa.start(xid(1, "twice", "b"), XAResource.TMNOFLAGS);
                fail();
            } catch (XAException e) {
                assertXAError(XAException.XAER_PROTO, e);
            }
            // Ends and rolls back the first branch so no prepared or active branch is left behind
            // for the other tests.
            xa.end(first, XAResource.TMSUCCESS);
            xa.rollback(first);
        } finally {
            xc.close();
        }
    }

    @Test
    public void coordinatorErrorsAndBadTimeoutBecomeXAExceptionCodes() throws Exception {
        XAConnection xc = ds.getXAConnection();
        try {
            XAResource xa = xc.getXAResource();
            try {
                // This Xid was never started, so commit must report XAER_NOTA.
                xa.commit(xid(1, "unknown", "a"), false);
                fail();
            } catch (XAException e) {
                assertXAError(XAException.XAER_NOTA, e);
            }
            try {
                // A negative timeout must be rejected with XAER_INVAL.
                xa.setTransactionTimeout(-1);
                fail();
            } catch (XAException e) {
                assertXAError(XAException.XAER_INVAL, e);
            }
        } finally {
            xc.close();
        }
    }

    @Test
    public void recoverUnpacksEveryPreparedXid() throws Exception {
        XAConnection xc = ds.getXAConnection();
        try {
            XAResource xa = xc.getXAResource();
            // The format id 0x01020304 reads back as 16909060 (16777216 + 131072 + 768 + 4). The
            // branch qualifiers have lengths 1 and 16 to check that variable-length fields unpack
            // apart.
            Xid[] prepared = {xid(0x01020304, "recover-1", "q"), xid(7, "r2", "longer-qualifier")};
            for (Xid x : prepared) {
                xa.start(x, XAResource.TMNOFLAGS);
                xa.end(x, XAResource.TMSUCCESS);
                xa.prepare(x);
            }
            List<String> found = new ArrayList<>();
            // Passing both TMSTARTRSCAN and TMENDRSCAN asks for the whole scan in one call. The
            // expected list also fixes the order, which is the order the Xids were prepared.
            for (Xid x : xa.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN)) {
                found.add(x.getFormatId() + ":" + new String(x.getGlobalTransactionId()) + ":" + new String(x.getBranchQualifier()));
            }
            assertEquals(List.of("16909060:recover-1:q", "7:r2:longer-qualifier"), found);
            for (Xid x : prepared) {
                xa.rollback(x);
            }
            // After both rollbacks, recovery must return an empty array.
            assertArrayEquals(new Xid[0], xa.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN));
        } finally {
            xc.close();
        }
    }
}
