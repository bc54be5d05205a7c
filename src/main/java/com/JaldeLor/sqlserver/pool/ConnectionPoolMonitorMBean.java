package com.JaldeLor.sqlserver.pool;

/**
 * Clase para obtención de propiedades del Pool.
 *
 */
public interface ConnectionPoolMonitorMBean
{

    /**
     * Nombre del Pool.
     */
    public abstract String getName();

    /**
     * Número de conexiones activas dentro del pool.
     */
    public abstract int getPoolSize();

    /**
     * Número de conexiones activas fuera del pool.
     */
    public abstract int getNumActive();

    /**
     * Número de conexiones disponibles en el pool.
     */
    public abstract int getNumAvailable();

    /**
     * Número inicial de conexiones del pool.
     */
    public abstract int getInitialPoolSize();

    /**
     * Número mínimo de conexiones del pool.
     */
    public abstract int getMinPoolSize();

    /**
     * Número máximo de conexiones del pool.
     */
    public abstract int getMaxPoolSize();
}
