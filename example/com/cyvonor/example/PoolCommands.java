package com.cyvonor.example;

import com.JaldeLor.sqlserver.jdbcx.base.BaseXid;
import com.JaldeLor.sqlserver.jdbcx.sqlserver.SQLServerDataSource;
import com.JaldeLor.sqlserver.pool.ConnectionPoolMonitor;
import com.JaldeLor.sqlserver.pool.PooledConnectionDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/** The example's commands for this area: the connection pool and XA branches on the stand-in database. */
class PoolCommands {

    /** XA connections whose branches were left prepared; they stay open until the branches are recovered. */
    private static final List<XAConnection> inDoubt = new ArrayList<>();

    static String help() {
        return "pool                            bind a connection pool over the database in JNDI, look it up, ask it for a connection, print its monitors\n"
                + "xa commit|rollback|prepare ID   in an XA branch insert row ID into XA_ROWS, end, prepare, then commit, roll back or leave it prepared\n"
                + "xa recover [commit|rollback]    list the prepared branches, then commit or roll them back";
    }

    /** Runs the command if it is one of this area's; returns false otherwise. */
    static boolean run(String cmd, String[] words) throws Exception {
        if (cmd.equals("pool")) {
            pool();
        } else if (cmd.equals("xa") && words.length > 1 && words[1].equals("recover")) {
            recover(words.length > 2 ? words[2] : "");
        } else if (cmd.equals("xa") && words.length > 2) {
            branch(words[1], Integer.parseInt(words[2]));
        } else {
            return false;
        }
        return true;
    }

    static SQLServerDataSource dataSource() {
        SQLServerDataSource ds = new SQLServerDataSource();
        ds.setServerName(Example.DB_HOST);
        ds.setPortNumber(Example.DB_PORT);
        ds.setDatabaseName(Example.DB_NAME);
        ds.setUser(Example.DB_USER);
        ds.setPassword(Example.DB_PASSWORD);
        return ds;
    }

    private static void pool() throws Exception {
        Hashtable<String, String> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "org.osjava.sj.MemoryContextFactory");
        env.put("org.osjava.sj.jndi.shared", "true");
        env.put("org.osjava.sj.jndi.ignoreClose", "true");
        env.put("org.osjava.sj.delimiter", "/");
        InitialContext ctx = new InitialContext(env);
        try {
            ctx.createSubcontext("jdbc");
        } catch (javax.naming.NameAlreadyBoundException e) {
            // made by an earlier command of this run
        }
        ctx.rebind("jdbc/sqlserver", dataSource());
        PooledConnectionDataSource pcds = new PooledConnectionDataSource();
        pcds.setDescription("example pool");
        pcds.setDataSourceName("jdbc/sqlserver");
        pcds.setPoolName("example");
        pcds.setMinPoolSize(1);
        pcds.setMaxPoolSize(5);
        pcds.setMaxIdleTime(60);
        ctx.rebind("jdbc/pool", pcds.getReference());

        PooledConnectionDataSource pool = (PooledConnectionDataSource) ctx.lookup("jdbc/pool");
        System.out.println("looked up '" + pool.getDescription() + "': pool " + pool.getPoolName() + " over "
                + pool.getDataSourceName() + ", initial/min/max " + pool.getInitialPoolSize() + "/"
                + pool.getMinPoolSize() + "/" + pool.getMaxPoolSize() + ", max idle " + pool.getMaxIdleTime() + " s");
        try {
            pool.setMaxPoolSize(10);
        } catch (UnsupportedOperationException e) {
            System.out.println("setters after lookup: " + e.getMessage());
        }
        try (Connection c = pool.getConnection()) {
            System.out.println("connection: " + c);
        } catch (SQLException e) {
            System.out.println("connection refused: " + e.getMessage());
        }
        for (ConnectionPoolMonitor m : PooledConnectionDataSource.getMonitors()) {
            System.out.println("monitor " + m.getName() + ": pooled " + m.getPoolSize() + ", available "
                    + m.getNumAvailable() + ", active " + m.getNumActive() + ", initial/min/max "
                    + m.getInitialPoolSize() + "/" + m.getMinPoolSize() + "/" + m.getMaxPoolSize());
        }
        pool.close();
    }

    private static void branch(String outcome, int id) throws Exception {
        SQLServerDataSource ds = dataSource();
        try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE IF NOT EXISTS XA_ROWS (ID INT)");
        }
        XAConnection xc = ds.getXAConnection();
        XAResource xa = xc.getXAResource();
        Xid xid = new BaseXid(1, ("example-" + id).getBytes(), new byte[] {1});
        xa.start(xid, XAResource.TMNOFLAGS);
        try (PreparedStatement ps = xc.getConnection().prepareStatement("INSERT INTO XA_ROWS (ID) VALUES (?)")) {
            ps.setInt(1, id);
            ps.executeUpdate();
        }
        xa.end(xid, XAResource.TMSUCCESS);
        System.out.println("inserted " + id + " in branch example-" + id + "; prepare votes " + xa.prepare(xid));
        if (outcome.equals("commit")) {
            xa.commit(xid, false);
        } else if (outcome.equals("rollback")) {
            xa.rollback(xid);
        }
        System.out.println(outcome + ": XA_ROWS seen from a second connection: " + rows(ds));
        if (outcome.equals("prepare")) {
            inDoubt.add(xc);
        } else {
            xc.close();
        }
    }

    private static void recover(String outcome) throws Exception {
        SQLServerDataSource ds = dataSource();
        XAConnection xc = ds.getXAConnection();
        XAResource xa = xc.getXAResource();
        for (Xid x : xa.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN)) {
            System.out.println("prepared branch: format " + x.getFormatId() + ", gtrid "
                    + new String(x.getGlobalTransactionId()) + ", bqual length " + x.getBranchQualifier().length);
            if (outcome.equals("commit")) {
                xa.commit(x, false);
            } else if (outcome.equals("rollback")) {
                xa.rollback(x);
            }
        }
        xc.close();
        if (!outcome.isEmpty()) {
            for (XAConnection c : inDoubt) {
                c.close();
            }
            inDoubt.clear();
            System.out.println(outcome + ": XA_ROWS seen from a second connection: " + rows(ds));
        }
    }

    private static List<Integer> rows(SQLServerDataSource ds) throws SQLException {
        List<Integer> ids = new ArrayList<>();
        try (Connection c = ds.getConnection(); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("SELECT ID FROM XA_ROWS ORDER BY ID")) {
            while (rs.next()) {
                ids.add(rs.getInt(1));
            }
        }
        return ids;
    }
}
