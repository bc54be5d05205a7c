/*
 * These tests exercise PooledConnectionDataSource on top of a SQLServerDataSource that points at
 * an H2 TCP server started once for the class. One test binds both objects in an in-memory JNDI
 * context and looks the pool up by its Reference. sessions() counts server sessions through a
 * direct connection, to show that a refused pool request leaves no session open. The other tests
 * hand the data source over directly or leave out the name, checking the errors that follow.
 */
package com.JaldeLor.sqlserver.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.JaldeLor.sqlserver.jdbcx.sqlserver.SQLServerDataSource;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.h2.tools.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class PooledConnectionDataSourceTest {

    private static Server server;
    private static SQLServerDataSource ds;

    @BeforeClass
    public static void startDatabase() throws Exception {
        // Port 0 picks a free port, and -ifNotExists lets the first connection create database
        // "pool".
        server = Server.createTcpServer("-tcpPort", "0", "-ifNotExists", "-baseDir",
                Files.createTempDirectory("pool").toString()).start();
        ds = new SQLServerDataSource();
        ds.setServerName("localhost");
        ds.setPortNumber(server.getPort());
        ds.setDatabaseName("pool");
        ds.setUser("sa");
        ds.setPassword("sa");
    }

    @AfterClass
    public static void stopDatabase() {
        server.stop();
    }

    /**
     * Each call opens and closes its own connection, so two calls count the same extra session and
     * can be compared.
     */
    private static int sessions() throws SQLException {
        try (Connection c = ds.getConnection(); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS")) {
            rs.next();
            return rs.getInt(1);
        }
    }

    /**
     * The pool is bound through its Reference and rebuilt by the factory on lookup, read only;
     * asking it for a connection gets a pooled connection from the data source and then the pool
     * manager's refusal from the connection check, which nothing here answers.
     */
    @Test
    public void lookedUpPoolIsReadOnlyAndRefusesConnectionsFailingItsCheck() throws Exception {
        Hashtable<String, String> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "org.osjava.sj.MemoryContextFactory");
        env.put("org.osjava.sj.jndi.shared", "true");
        env.put("org.osjava.sj.jndi.ignoreClose", "true");
        InitialContext ctx = new InitialContext(env);
        // The data source is bound under "sqlserver", the name the pool is given below.
        ctx.bind("sqlserver", ds);
        PooledConnectionDataSource pcds = new PooledConnectionDataSource();
        pcds.setDataSourceName("sqlserver");
        pcds.setMaxPoolSize(4);
        // The pool itself is not bound, only its Reference. The lookup therefore builds a new
        // object, whose size of 4 is checked next.
        ctx.bind("pool", pcds.getReference());

        PooledConnectionDataSource found = (PooledConnectionDataSource) ctx.lookup("pool");
        assertEquals(4, found.getMaxPoolSize());
        try {
            found.setMaxPoolSize(8);
            fail();
        } catch (UnsupportedOperationException e) {
            // read only after lookup
        }
        // If the session count matches after the refused getConnection, the pooled connection that
        // was attempted did not stay open on the server.
        int before = sessions();
        try {
            found.getConnection();
            fail();
        } catch (SQLException e) {
            assertEquals("The Pool Manager is unable to create a pooled connection!", e.getMessage());
        }
        assertEquals(before, sessions());
        // The monitor is found by the data source name plus the user name "sa". It reports an
        // empty pool after the refusal.
        ConnectionPoolMonitor monitor = PooledConnectionDataSource.getMonitor("sqlserver-sa");
        assertNotNull(monitor);
        assertEquals(0, monitor.getPoolSize());
        found.close();
    }

    /**
     * A user's pool is not handed to a caller with another password: that caller's connection meets
     * the database's login check, and so never the pool's own connection check.
     */
    @Test
    public void aWrongPasswordGetsNoConnectionOfTheUsersPool() throws Exception {
        PooledConnectionDataSource pcds = new PooledConnectionDataSource();
        // This overload receives the data source object itself, so no JNDI lookup is involved.
        pcds.setDataSourceName("sqlserver", ds);
        pcds.setPoolName("credentials");
        try {
            // With the right password the request reaches the pool's connection check and gets its
            // refusal message.
            pcds.getConnection("sa", "sa");
            fail();
        } catch (SQLException e) {
            assertEquals("The Pool Manager is unable to create a pooled connection!", e.getMessage());
        }
        try {
            pcds.getConnection("sa", "wrong");
            fail();
        } catch (SQLException e) {
            // SQLSTATE class 28 is the SQL standard's invalid authorization, so 28000 shows the
            // login failed at the database.
            assertEquals("28000", e.getSQLState());
        } finally {
            pcds.close();
        }
    }

    @Test
    public void aDataSourceNameIsNeededForReferenceAndConnections() throws Exception {
        PooledConnectionDataSource pcds = new PooledConnectionDataSource();
        try {
            // getReference needs a data source name and throws NamingException without one.
            pcds.getReference();
            fail();
        } catch (NamingException e) {
            // no data source name
        }
        // Nothing is bound under this name, so asking for a connection must fail.
        pcds.setDataSourceName("nowhere");
        try {
            pcds.getConnection();
            fail();
        } catch (SQLException e) {
            // no data source behind the name
        }
    }
}
