/*
 * Reports one ConnectionPool's live connection counts and its size settings through the
 * ConnectionPoolMonitorMBean interface, reading each value from the pool whenever it is asked.
 */
package com.JaldeLor.sqlserver.pool;

/**
 * Interface implementation for ConnectionPoolMonitor
 */
public class ConnectionPoolMonitor implements ConnectionPoolMonitorMBean {
   private ConnectionPool pool;
   private String name;


   public ConnectionPoolMonitor(ConnectionPool pool, String name) {
      this.pool = pool;
      this.name = name;
   }

   public String getName() {
      return name;
   }

   public int getPoolSize() {
      return pool.getNrPooledConnections();
   }

   public int getNumAvailable() {
      return pool.getNrFreeConnections();
   }

   /**
    * Active means cached but not free, for example 10 pooled with 3 free gives 7.
    */
   public int getNumActive() {
      return getPoolSize() - getNumAvailable();
   }

   public int getInitialPoolSize() {
      return pool.getInitialPoolSize();
   }

   public int getMinPoolSize() {
      return pool.getMinPoolSize();
   }

   /**
    * Zero means no limit, and the pool resets it to zero when it is closed.
    */
   public int getMaxPoolSize() {
      return pool.getMaxPoolSize();
   }
}
