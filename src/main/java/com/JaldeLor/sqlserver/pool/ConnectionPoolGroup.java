package com.JaldeLor.sqlserver.pool;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;

import javax.sql.ConnectionPoolDataSource;

/**
 * ConnectionPoolGroup represents a group of connection pools to data sources
 * from which the pool manager can allocate connections from one or more
 * databases.  It is maintained by the pool
 * manager as long as there is at least one connection pool in the cache.
 */
class ConnectionPoolGroup
{
    /**
     * Pools keyed by user name and password, so a pool is only shared by callers with the same
     * credentials.
     */
    private Hashtable pools = new Hashtable();
    private String name;

    private ConnectionPoolMaintenance maintenance;

    private int initialPoolSize;
    private int minPoolSize;
    private int maxPoolSize;
    private long propertyCycle;
    private long maxIdleTime;

    private boolean tracing;

    private javax.sql.ConnectionPoolDataSource cpds;

    /**
     * Create a group of connection pools that belong to the same
     * ConnectionPoolGroup.  The connection pools are grouped by the pool manager
     * to map the requested groups to optimally their pool in the cache.
     *
     * @param pds a data source that is associated with the group of connection
     *        pools.  Each connection pool that is maintained by the group
     *        is assigned allocation from the pool data source by a pool
     *        manager, when it is created.
     */
    ConnectionPoolGroup(PooledConnectionDataSource pds)
    throws SQLException
    {
        initialPoolSize = pds.getInitialPoolSize();
        minPoolSize = pds.getMinPoolSize();
        maxPoolSize = pds.getMaxPoolSize();
        // The data source gives seconds, and these are stored as milliseconds. Example: 60 becomes
        // 60000.
        maxIdleTime = pds.getMaxIdleTime() * 1000;
        propertyCycle = pds.getPropertyCycle() * 1000;

        tracing = pds.isTracing();

        name = pds.getPoolName();

        if (name == null)
            name = pds.getDataSourceName();
        cpds = pds.getCpds();
        try {
            ConnectionPoolShutdown cps = new ConnectionPoolShutdown(this);
            // If the runtime lacks addShutdownHook or registration fails, no hook is registered.
            // close() must then be called explicitly.
            Runtime.getRuntime().addShutdownHook(cps);
        } catch (NoSuchMethodError e) {
        }catch(Exception e)
        {
        }

    }

    /**
     * Returns an initialized connection pool that is able to allocate a
     * connection for the user specified.  The connection pool is returned
     * from cache, if there is any initialized or created on the fly.
     *
     * @param user the user that wants to get a connection from a database where
     *        this connection pool was created.
     * @return a connection pool for the given user.
     */
    synchronized ConnectionPool getConnectionPool(String user, String password)
    throws SQLException {
        // Lookup uses the user name and the password. Other credentials get a pool of their own,
        // whose connections the database authenticates.
        Object hashkey = java.util.Arrays.asList(user, password);
        ConnectionPool pool = (ConnectionPool)pools.get(hashkey);
        if (pool == null) {
            // An empty user name creates a pool without credentials, so the data source's default
            // login is used.
            pool = ("".equals(user)) ?
                new ConnectionPool(this.name, cpds, initialPoolSize, minPoolSize, maxPoolSize, tracing) :
                new ConnectionPool(this.name, cpds, initialPoolSize, minPoolSize, maxPoolSize, tracing, user, password);
            pools.put(hashkey, pool);
            if(tracing)
                pool.setTracing(true);
            //start the pool maintainece thread if needed
            if (maintenance == null) {
                // At most one maintenance thread per group. It is started lazily with the first
                // pool created after none was running.
                maintenance = new ConnectionPoolMaintenance(this, propertyCycle);
                maintenance.start();
            }

        }
        return pool;
    }

    /**
     * do maintenance on the pool, enforce minimum pool size, dump timedout
     * idle connections
     */
    synchronized void doMaintenance() {
        boolean isEmpty = true;
        Iterator pi = pools.values().iterator();
        while (pi.hasNext()) {
            ConnectionPool pool = (ConnectionPool)pi.next();
            pool.doMaintenance(maxIdleTime);
            //if all of the pools are empty kill the maintenance thread, but
            //don't break out here still maintain other pools,
            //the next call would create and start a new thread.
            if (pool.isEmpty()) {
                // Removing through the iterator is what allows deletion while the table is being
                // walked.
                pi.remove();
            }else {
                isEmpty = false;
            }
        }
        if (isEmpty) {
            // stopMaintenance only sets a flag, so the thread ends after its current sleep. The
            // next getConnectionPool starts a new one.
            maintenance.stopMaintenance();
            maintenance = null;
        }
    }


    /**
     * Stops the maintenance and closes all pools in the cache.
     */
    synchronized void close()
    {
        if (this.maintenance != null) {
            this.maintenance.stopMaintenance();
            this.maintenance = null;
        }

        Iterator pi = pools.values().iterator();
        while (pi.hasNext())
        {
            ConnectionPool pool = (ConnectionPool)pi.next();
            // The closed pools stay in the table.
            pool.close();
        }
    }
}
