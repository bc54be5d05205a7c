package com.JaldeLor.sqlserver.pool;

import java.io.PrintWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * ConnectionPool represents a pool of pooled connections to the same database
 * with the same user credentials.  It is created by the pool manager when
 * a connections to a new database or with new user credentials is allocated.
 * The ConnectionPool allows the
 * pool manager to reuse uninitialized physical connections by allocating
 * them from the database and caching them in memory. The pooled connections
 * are grouped to form a connection pool going to the same database using
 * the same user credentials.
 */
class ConnectionPool
{
    /**
     * cache holds every connection the pool owns, in use or idle. free holds the idle subset,
     * oldest first.
     */
    private javax.sql.ConnectionPoolDataSource ds;
    private String user;
    private String password;
    private List free;
    private List cache;
    private String groupName;
    private int initialPoolSize;
    private int minPoolSize;
    /**
     * 0 means no limit. A nonzero value is never below minPoolSize.
     */
    private int maxPoolSize;


    private boolean tracing;
    private PrintWriter traceWriter = new PrintWriter(System.out, true);


    /**
     * Creates a new pool of pooled connections going to the same database with
     * the same user credentials. The pool is created with the initial member of
     * pooled connections and will always keep at least the minimum member of
     * free connections in the pool. The number of free connections may be
     * limited by a maximum.
     *
     * @param cpds a data source that from which pooled physical connections
     *        to the same database with the same user credentials.
     * @param initialPoolSize the initial amount of pooled connections.
     *        The pool will be filled with that amount of physical
     *        connection going to the database.
     * @param minPoolSize a minimum amount of free connections that the pool
     *        must keep at any time. In case the minimum is reached the
     *        real physical connection to the database will be reestablished.
     * @param maxPoolSize a maximum amount of free connections that the pool
     *        keeps during maintenance; 0 means no limit. If the maximum
     *        amount is less then the minimum, the minimum is used.
     * @exception SQLException when a physical connection could not be
     *            instantiated during the initialization.
     */
    ConnectionPool(String groupName,
                   javax.sql.ConnectionPoolDataSource cpds,
                   int initialPoolSize,
                   int minPoolSize,
                   int maxPoolSize,
                   boolean tracing)
    throws SQLException
    {
        this(groupName, cpds, initialPoolSize, minPoolSize, maxPoolSize, tracing, null, null);
    }


    /**
     * Creates a new pool of pooled connections going to the same database with
     * the same user credentials. The pool is created with the initial member of
     * pooled connections and will always keep at least the minimum member of
     * free connections in the pool. The number of free connections may be
     * limited by a maximum.
     *
     * @param cpds a data source that from which pooled physical connections
     *        to the same database with the same user credentials.
     * @param initialPoolSize the initial amount of pooled connections.
     *        The pool will be filled with that amount of physical
     *        connection going to the database.
     * @param minPoolSize a minimum amount of free connections that the pool
     *        must keep at any time. In case the minimum is reached the
     *        real physical connection to the database will be reestablished.
     * @param maxPoolSize a maximum amount of free connections that the pool
     *        keeps during maintenance; 0 means no limit. If the maximum
     *        amount is less then the minimum, the minimum is used.
     * @param user the database user on whose behalf the connections to be
     *        allocated.
     * @param password the user's password.
     * @exception SQLException when a physical connection could not be
     *            instantiated during the initialization.
     */
    ConnectionPool(String groupName,
                   javax.sql.ConnectionPoolDataSource cpds,
                   int initialPoolSize,
                   int minPoolSize,
                   int maxPoolSize,
                   boolean tracing,
                   String user,
                   String password)
    throws SQLException
    {
        cache = new LinkedList();
        free = new LinkedList();
        this.ds = cpds;
        this.groupName = groupName;
        this.initialPoolSize = initialPoolSize;
        this.minPoolSize = minPoolSize;
        // Example: min 5, max 3 is stored as max 5. A max of 0 stays 0 and means unlimited.
        if (maxPoolSize != 0)
            this.maxPoolSize = Math.max(minPoolSize, maxPoolSize);
        this.user = user;
        this.password = password;
        this.tracing = tracing;

        writeTrace( "*** ConnectionPool Created(" +
                   groupName + ", " + cpds + ", " +
                   initialPoolSize + ", " +
                   minPoolSize + ", " +
                   maxPoolSize + ", " +
                   user + ", " +
                   "*******" + ")" );


        // The pool starts with initialPoolSize idle connections. If any creation fails, the
        // connections already created are closed and the constructor throws.
        try
        {
            enforceMinimum(initialPoolSize);
        }
        catch(SQLException se)
        {
            close();
            throw se;
        }
    }


    /**
     * Get a connection from the group of pooled connections on behalf of the
     * user, the pool is currently associated with. If there is any free
     * connection in the pool, a currently unused connection will be returned.
     * If there is no free connection, a new connection will be created.
     */
    synchronized Connection getConnection()
        throws SQLException
    {
        return getCachedConnection().getConnection();
    }


    /**
     * Is called by the PooledConnection that was closed.
     */
    synchronized void connectionClosed(PooledConnectionHolder pch)
    {
      // The holder is appended to free, so idle connections are reused oldest first.
      pch.free();

      free.add(pch);
      writeTrace("Connection was closed and added to the cache.");
    }



    /**
     * Is called by the PooledConnection when an error occurred. For each error
     * occured the connection is considered dead by the program, because the
     * client can handle the errors by itself, eventhough the error itself
     * is not really fatal.
     */
    synchronized void connectionErrorOccurred(PooledConnectionHolder pch)
    {
        // Removing the holder from cache drops the connection from the pool's counts. Errors from
        // close are ignored.
        PooledConnection pc = pch.getPooledConnection();

        // remove from cache
        cache.remove(pch);

        try { pc.close(); }
        catch(Throwable se) { }

        writeTrace("Connection error occured.");
    }


    /**
     * Dumps timed out idle connections, then enforces the minimum
     * and maximum number of free connections.
     *
     * This method should only be called from within maintenance thread
     */
    synchronized void doMaintenance(long maxIdleTime)
    {

        //dump() timedout idle connections
        if(maxIdleTime != 0)
        {
            // Expired holders are collected first and removed afterwards, so free is not modified
            // while it is being iterated.
            LinkedList markedFree = new LinkedList();
            Iterator it = free.iterator();
            long now = System.currentTimeMillis();
            while (it.hasNext()) {
                PooledConnectionHolder pch = (PooledConnectionHolder)it.next();
                // Both values are in milliseconds. A maxIdleTime of 0 disables this pass.
                if (pch.timeIdle(now) >= maxIdleTime)
                    markedFree.add(pch);
            }
            for (it = markedFree.iterator(); it.hasNext(); ) {
                PooledConnectionHolder pch = (PooledConnectionHolder)it.next();
                free.remove(pch);
                pch.pc.removeConnectionEventListener(pch);
                cache.remove(pch);
                try {
                    pch.pc.close();
                    writeTrace("Dumped free connection.");
                }catch (SQLException e) {
                }

            }

        }

        //enforceMinimum
        try
        {
            // Runs after idle connections are dropped, so the minimum may be refilled with new
            // connections. A failure here is traced and the maximum is still enforced.
            this.enforceMinimum(minPoolSize);
        }
        catch(SQLException e)
        {
            writeTrace("SQLException ocurred during maintenance:");
            writeTrace(e.getMessage());
            writeTrace(java.util.Arrays.toString(e.getStackTrace()));
        }

        //enforceMaximum
        enforceMaximum(maxPoolSize);

    }


    /**
     * Close all cached connections
     */
    synchronized void close()
    {
        writeTrace("Closing a pool of the group " + groupName);
        // Zeroing the limits keeps a later maintenance pass from refilling the closed pool. With
        // the cache empty, isEmpty() lets the group drop it.
        minPoolSize = 0;
        maxPoolSize = 0;
        while (!cache.isEmpty())
        {
            PooledConnectionHolder pch = (PooledConnectionHolder)cache.remove(0);
            free.remove(pch);
            PooledConnection pc = pch.getPooledConnection();
            try
            {
                pc.close();
            }
            catch(SQLException se)
            {
                writeTrace("SQLException ocurred while removing the connection from the cache:");
                writeTrace(se.getMessage());
                writeTrace(java.util.Arrays.toString(se.getStackTrace()));
            }
        }
        writeTrace("Pool closed");
    }


    /**
     * Returns the number of connections in the pool, including active ones.
     */
    int getNrPooledConnections()
    {
        return cache.size();
    }

    /**
     * Returns the number of unused connections in the pool.
     */
    int getNrFreeConnections()
    {
        return free.size();
    }

    /**
     * Returns whether the pool holds no connections at all.
     */
    boolean isEmpty()
    {
        return cache.size() == 0;
    }


    void setTracing(boolean on)
    {
        tracing = on;
    }


    /**
     * Gets a connection from the free connections. If there is
     * no free connection, a new connection will be requested
     * from the connection pool data source and will be added to the cache.
     *
     * @return a nonclosed and not active connection.
     */
    private PooledConnection getCachedConnection()
    throws SQLException
    {
        PooledConnectionHolder pch;
        if (!free.isEmpty())
        {
            // The oldest idle connection is taken first. A new connection is added to cache but
            // not to free, so it counts as active.
            pch = (PooledConnectionHolder) free.remove(0);
            pch.reset();
            writeTrace("Reused free connection.");
            return pch.pc;
        }
        else
        {
            pch = createCachedConnection();
            writeTrace("Created new connection.");
            return pch.getPooledConnection();
        }
    }


    /**
     * Ensures that the provided minimum of free connections is held in
     * the pool. It controls the difference of the free count and the
     * minimum count and creates new connections, if needed.
     *
     * @exception SQLException is thrown when a new connection was
     *        reported failed by the driver.
     */
    private void enforceMinimum(int min)
    throws SQLException
    {
        // ensure minimum free connections
        int nrFreeConnections = getNrFreeConnections();
        // Creates min minus the current free count. Example: 2 free with min 5 creates 3. If one
        // creation fails, the connections already created stay in the pool.
        for(int i = nrFreeConnections; i < min; i++)
        {
            PooledConnectionHolder pch = createCachedConnection();
            pch.free();
            free.add(pch);
        }
        writeTrace("Enforced minimum!\n" +
                   "NrFreeConnections was: " + nrFreeConnections);
    }


    /**
     * Ensures that there are not more free connections available than
     * the provided maximum. It controls the difference of the free count
     * and the maximum count and closes and removes connections, if needed.
     * A maximum of 0 means no limit.
     */
    private void enforceMaximum(int max)
    {
        if (max == 0)
            return;

        // ensure maximum free connections
        int nrFreeConnections = getNrFreeConnections();
        // Closes free minus max connections, oldest first. Example: 7 free with max 4 closes 3.
        for(int i = nrFreeConnections; i > max; i--)
        {
            PooledConnectionHolder pch = (PooledConnectionHolder)free.remove(0);
            PooledConnection pc = pch.getPooledConnection();
            cache.remove(pch);
            try
            {
                pc.close();
            }
            catch(SQLException se)
            {
                writeTrace("SQLException ocurred while removing the connection from the cache:");
                writeTrace(se.getMessage());
                writeTrace(java.util.Arrays.toString(se.getStackTrace()));
            }
        }
        writeTrace( "Enforced maximum!\n" +
                       "NrFreeConnections was: " + nrFreeConnections );
    }

    /**
     * Creates a new connection from the connection pool data source and add
     * it to the cache after verifying it with a challenge/response call.
     */
    private PooledConnectionHolder createCachedConnection()
    throws SQLException
    {
        PooledConnection
        pc;
        if(user == null)
        {
            pc = ds.getPooledConnection();
        }
        else
        {
            pc = ds.getPooledConnection(user, password);
        }
        // test pooledConnection before claiming success:
        try
        {
            Connection c = pc.getConnection();
            // Challenge and response: goodSecret is sent and the procedure must return the value
            // computed below. Any mismatch or error rejects the connection.
            CallableStatement    cstmt = c.prepareCall("--!ddtc!\n{call ddtc(?)}");
            Random                r = new Random();
            long                goodSecret = r.nextLong();
            long                cookie = (goodSecret ^ 0x1b69b4be052fab1L) / 3L;
            long                produced;

            cstmt.setLong(1, goodSecret);
            cstmt.execute();
            produced = cstmt.getLong(1);
            cstmt.close();
            c.close();
            if(produced != cookie)
            {
                throw new SQLException("Bad produced cookie");
            }
        }
        catch(SQLException se)
        {
            // The original SQLException is replaced by this message. The refused connection is closed.
            try { pc.close(); } catch (SQLException e) { }
            throw new SQLException("The Pool Manager is unable to create a pooled connection!");
        }

        PooledConnectionHolder
        pch = new PooledConnectionHolder(this, pc);
        // The holder is registered as listener so that close and error events reach
        // connectionClosed and connectionErrorOccurred.
        pc.addConnectionEventListener(pch);
        cache.add(pch);
        pch.reset();
        return pch;
    }

    int getInitialPoolSize() { return initialPoolSize; }
    int getMaxPoolSize() { return maxPoolSize; }
    int getMinPoolSize() { return minPoolSize; }

    private void writeTrace(String msg)
    {
        if (!tracing)
            return;

        String groupTag;

        // The password is never written, only masked.
        if (user != null)
        {
            if (password != null)
            {
                groupTag = user + "/" + "********" + "@" + groupName + ": ";
            }
            else
            {
                groupTag = user + "@" + groupName + ": ";
            }
        }
        else
        {
            groupTag = groupName + ": ";
        }

        traceWriter.println();
        traceWriter.println(groupTag + msg);
        traceWriter.println(groupTag + "Number pooled connections = " + getNrPooledConnections() + ".");
        traceWriter.println(groupTag + "Number free connections = " + getNrFreeConnections() + ".");
        traceWriter.println();
    }

}
