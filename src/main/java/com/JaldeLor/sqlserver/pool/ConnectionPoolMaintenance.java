package com.JaldeLor.sqlserver.pool;

/**
 * Maintenance for connection pools associated with the PooledConnectionDataSource
 */
class ConnectionPoolMaintenance extends Thread {

    ConnectionPoolGroup pools;
    boolean requestStop;
    long propertyCycle;
    long timeout;

    ConnectionPoolMaintenance(ConnectionPoolGroup pools, long propertyCycle)
    {
        this.pools = pools;
        // A cycle of 0 becomes 1000 ms so the loop does not run without pausing. The cycle is in
        // milliseconds.
        this.propertyCycle = propertyCycle == 0L ? 1000L : propertyCycle;
        this.timeout = propertyCycle;
        requestStop = false;
        // A daemon thread does not keep the JVM running.
        setDaemon(true);
    }

    void setPropertyCycle(long propertyCycle)
    {
        this.propertyCycle = propertyCycle;
        // The interrupt cuts the current sleep short, so a maintenance pass runs at once and the
        // new cycle applies from then on.
        interrupt();
    }

    void stopMaintenance()
    {
        requestStop = true;
    }

    public void run() {
        for (;;)
        {
            // wait one property cycle
            try {
                Thread.sleep(propertyCycle);
            }catch (InterruptedException e) {
                // ignore
            }
            // if requested to stop then stop
            if (requestStop) {
                // The flag is checked only after waking, so a stop takes effect within one cycle
                // and skips that final pass.
                break;
            }
            // timeout or interrruted in sleep
            // run maintenance on the pool, should not throw any exceptions
            pools.doMaintenance();
        }
    }

}
