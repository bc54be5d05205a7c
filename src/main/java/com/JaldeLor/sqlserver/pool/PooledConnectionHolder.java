package com.JaldeLor.sqlserver.pool;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

/**
 * PooledConnectionHolder es una clase ayudante que almacena un objeto javax.sql.PooledConnection, el pool al que pertenece y su estado (en uso o libre, y desde cuándo).
 *
 */
class PooledConnectionHolder implements ConnectionEventListener 
{
    ConnectionPool pool;
	PooledConnection pc;
	/**
	 * Milliseconds of the last reset() or free(). After either call, exactly one of connected or
	 * freed is true. A new holder has both false until the first call.
	 */
	long timeSync;
	boolean connected;
	boolean freed;
	
	PooledConnectionHolder(ConnectionPool pool, PooledConnection pc) 
	{
		this.pool = pool;
		this.pc = pc;
	}
	
	PooledConnection getPooledConnection() 
	{
		return pc;
	}
	
	/**
	 * Marca la conexión como en uso.
	 */
	void reset() 
	{
		connected = true;
		freed = false;
		timeSync = System.currentTimeMillis();
	}

	/**
	 * Marca la conexión como libre.
	 */
	void free()
	{
		freed=true;
		connected=false;
		timeSync = System.currentTimeMillis();
	}
	
	/* (non-Javadoc)
	 * @see javax.sql.ConnectionEventListener#connectionClosed(javax.sql.ConnectionEvent)
	 */
	public synchronized void connectionClosed(ConnectionEvent event) 
	{
		pool.connectionClosed(this);
	}
	
	/* (non-Javadoc)
	 * @see javax.sql.ConnectionEventListener#connectionErrorOccurred(javax.sql.ConnectionEvent)
	 */
	public synchronized void connectionErrorOccurred(ConnectionEvent event) 
	{
		pool.connectionErrorOccurred(this);
	}

	/**
	 * Tiempo en uso hasta el instante l; 0 si la conexión no está en uso.
	 */
	long timeConnected(long l) 
	{
		// For example, reset() at 1000 and timeConnected(4000) give 3000.
		if (!connected) return 0;
		else return (l - this.timeSync);
	}
	
	/**
	 * Tiempo libre hasta el instante l; 0 si la conexión no está libre.
	 */
	long timeIdle(long l) 
	{
		// Measured from the same timeSync as timeConnected, so only one of the two is non-zero at
		// a time.
		if (!freed) return 0;
		else return (l - this.timeSync);
	}
    
}
