package com.JaldeLor.sqlserver.pool;

/**
 * Hilo auxiliar que cierra los pools de conexiones y libera los recursos.
 *
 */
class ConnectionPoolShutdown extends Thread
{
	/**
	 * The group to close is fixed when this thread is constructed.
	 */
	ConnectionPoolGroup pools;
	
	ConnectionPoolShutdown(ConnectionPoolGroup pools)
	{
		super();
		this.pools = pools;
	}
	
	/**
	 * Closes every pool in that group each time the thread runs.
	 */
	public void run()
	{
		pools.close();
	}
}
