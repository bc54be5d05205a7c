package com.JaldeLor.sqlserver.pool;

import com.JaldeLor.sqlserver.jdbcx.base.BaseDataSource;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;

/**
 * Esta clase implementa la interfaz de javax.sql.DataSource y permite conectarse a la base de datos por medio de un pool de conexiones.
 * 
 *
 */
public class PooledConnectionDataSource implements DataSource, Referenceable, Serializable
{

	/**
	 * Shared by all instances and keyed by pool name. Instances with the same pool name share one
	 * group of pools.
	 */
	private static Hashtable poolGroups = new Hashtable();
	
	static final String DESCRIPTION = "description";
	static final String DATASOURCENAME = "dataSourceName";
	static final String POOLNAME = "poolName";
	static final String INITIALPOOLSIZE = "initialPoolSize";
	static final String MINPOOLSIZE = "minPoolSize";
	static final String MAXPOOLSIZE = "maxPoolSize";
	static final String MAXIDLETIME = "maxIdleTime";
	static final String PROPERTYCYCLE = "propertyCycle";
	static final String TRACING = "tracing";

	private ConnectionPoolDataSource cpds;
	private boolean createdByLookup;
	private String description;
	private String poolName;
	private String dataSourceName;
	private int initialPoolSize;
	private int minPoolSize;
	private int maxPoolSize;
	private int maxIdleTime;
	private int propertyCycle;
	private boolean tracing;
	/**
	 * Shared by all instances. Monitors are added here and never removed, not even by close().
	 */
	private static ArrayList monitors = new ArrayList();
	private boolean supportsMBeans = true;
	
	/**
	 * Constructor principal.
	 */
	public PooledConnectionDataSource() 
	{
		this.createdByLookup = false;
	}

	/**
	 * Obtener la referencia hacia la instancia de PooledConnectionDataSource.
	 * @return Referencia a la instancia de PooledConnectionDataSource.
	 */
	public Reference getReference() throws NamingException
	{
		String refClassName = getClass().getName();
		String factoryClassName = new PooledConnectionDataSourceFactory().getClass().getName();
		Reference ref = new Reference(refClassName, factoryClassName, null);
		  if( description != null )
			ref.add(new StringRefAddr(DESCRIPTION, description));

		  // A reference cannot be built without a data source name. writeObject applies the same
		  // rule.
		  if( dataSourceName != null )
			  ref.add(new StringRefAddr(DATASOURCENAME, dataSourceName));
		  else
			  throw new NamingException(
				"The DataSource used to create connections for this connection " +
				"pool must be specified by calling one of the " +
				"setDataSourceName methods.");

		  // A null pool name is stored as an empty string. The factory then uses the bound name as
		  // the pool name.
		  if( poolName != null )
			  ref.add(new StringRefAddr(POOLNAME, poolName));
		  else
			  ref.add(new StringRefAddr(POOLNAME, ""));

		  ref.add(new StringRefAddr(INITIALPOOLSIZE, Integer.toString(initialPoolSize)));
		  ref.add(new StringRefAddr(MINPOOLSIZE, Integer.toString(minPoolSize)));
		  ref.add(new StringRefAddr(MAXPOOLSIZE, Integer.toString(maxPoolSize)));
		  ref.add(new StringRefAddr(PROPERTYCYCLE, Integer.toString(propertyCycle)));
		  ref.add(new StringRefAddr(MAXIDLETIME, Integer.toString(maxIdleTime)));
		  // Stored as "true" or "false" and read back by the factory with Boolean.valueOf.
		  ref.add(new StringRefAddr(TRACING, tracing?
									(Boolean.TRUE).toString():
									(Boolean.FALSE).toString()));
		  return ref;
	}

	/**
	 * Definir la descripción de la instancia de PooledConnectionDataSource.
	 * @param description Descripción.
	 */
	public void setDescription(String description) 
	{
		if (this.createdByLookup)
			throw new UnsupportedOperationException("Property is read only.");
		this.description = description;
	}
	
	/**
	 * Obtener la descripción de la instancia de PooledConnectionDataSource.
	 * @return Descripción.
	 */
	public String getDescription()
	{
	    return description;
	}

	/**
	 * Marcar la instancia como creada por búsqueda; sus propiedades pasan a ser de solo lectura.
	 */
	public void setCreatedByLookup()
	{ 
		// This is one-way: no method clears the flag, so every setter throws from now on.
		this.createdByLookup = true; 
	}
	
	/**
	 * Definir el nombre del Data Source.
	 * @param dataSourceName Nombre del Data Source.
	 */
	public void setDataSourceName(String dataSourceName) 
	{
		if (this.createdByLookup)
			throw new UnsupportedOperationException("Property is read only.");
		this.dataSourceName = dataSourceName;
	}
	
	/**
	 * Definir el nombre del Data Source a través de un objeto ConnectionPoolDataSource.
	 * @param dataSourceName Nombre del Data Source.
	 * @param cpds Objeto ConnectionPoolDataSource.
	 */
	public void setDataSourceName(String dataSourceName, ConnectionPoolDataSource cpds) 
	{
		if (this.createdByLookup)
			throw new UnsupportedOperationException("Property is read only.");
		this.dataSourceName = dataSourceName;
		this.cpds = cpds;
	}

	/**
	 * Definir el nombre del Data Source y buscarlo en el contexto indicado.
	 * @param dataSourceName Nombre del Data Source.
	 * @param context Contexto de nombres.
	 */
	public void setDataSourceName(String dataSourceName, Context context) 
	{
		if (this.createdByLookup)
			throw new UnsupportedOperationException("Property is read only.");
		// The cast runs inside the try, but only NamingException is caught. An object of another
		// type throws ClassCastException, and the name is not recorded.
		try {
			this.cpds = (ConnectionPoolDataSource)context.lookup(dataSourceName);
		} catch (NamingException e) {
			// Ignore. getCpds() reports the missing data source later.
		}
		// The name is recorded even when the lookup failed, leaving cpds unchanged.
		this.dataSourceName = dataSourceName;
	}

	/**
	 * 
	 * @return Nombre del Data Source.
	 */
	public String getDataSourceName() 
	{
	    return dataSourceName;
	}
	
	/**
	 * 
	 * @param poolName Nombre del Pool de Conexiones.
	 */
	public void setPoolName(String poolName) 
	{
		if (this.createdByLookup)
			throw new UnsupportedOperationException("Property is read only.");
		this.poolName = poolName;
	}

	/**
	 * 
	 * @return Nombre del Pool de Conexiones.
	 */
	public String getPoolName() 
	{
	    return poolName;
	}

	/**
	 * 
	 * @param initialPoolSize Tamaño inicial del Pool.
	 */
	public void setInitialPoolSize(int initialPoolSize) 
	{
		if (this.createdByLookup)
			throw new UnsupportedOperationException("Property is read only.");
		this.initialPoolSize = initialPoolSize;
	}
	
	/**
	 * 
	 * @return Tamaño inicial del Pool.
	 */
	public int getInitialPoolSize() 
	{
	    return initialPoolSize;
	}

	/**
	 * @param minPoolSize Tamaño mínimo del Pool.
	 */
	public void setMinPoolSize(int minPoolSize) 
	{
		if (this.createdByLookup)
			throw new UnsupportedOperationException("Property is read only.");
		this.minPoolSize = minPoolSize;
	}

	/**
	 * @return Tamaño mínimo del Pool.
	 */
	public int getMinPoolSize() 
	{
	    return minPoolSize;
	}

	/**
	 * @param maxPoolSize Tamaño máximo del Pool.
	 */
	public void setMaxPoolSize(int maxPoolSize) 
	{
		if (this.createdByLookup)
			throw new UnsupportedOperationException("Property is read only.");
		this.maxPoolSize = maxPoolSize;
	}

	/**
	 * @return Tamaño máximo del Pool.
	 */
	public int getMaxPoolSize() 
	{
	    return maxPoolSize;
	}

    /**
	 * @param propertyCycle Tiempo fijo de ciclos de la información del Data Source.
	 */
	public void setPropertyCycle(int propertyCycle) 
	{
		if (this.createdByLookup)
			throw new UnsupportedOperationException("Property is read only.");
		this.propertyCycle = propertyCycle;
	}

	/**
	 * @return Tiempo fijo de ciclos de la información del Data Source.
	 */
	public int getPropertyCycle()
	{
	    return propertyCycle;
	}

    /**
     * @param maxIdleTime Tiempo máximo de inactividad permitido entre conexiones.
     */
    public void setMaxIdleTime(int maxIdleTime)
    {
		if (this.createdByLookup)
			throw new UnsupportedOperationException("Property is read only.");
		this.maxIdleTime = maxIdleTime;
    }

    /**
     * @return Tiempo máximo de inactividad permitido entre conexiones.
     */
    public int getMaxIdleTime()
    {
        return maxIdleTime;
    }

    /**
	 * @param tracing Opción de trazo de archivos de conexión.
	 */
    public void setTracing(boolean tracing) 
    {
		if (this.createdByLookup)
			throw new UnsupportedOperationException("Property is read only.");
		this.tracing = tracing;
    }

    /**
     * @return Valor booleano de la opción de trazo de archivos de conexión.
     */
    public boolean isTracing() 
    {
        return tracing;
    }

	/* (non-Javadoc)
	 * @see javax.sql.DataSource#getConnection()
	 */
    public Connection getConnection() throws SQLException 
	{
    	// User and password come from the underlying data source. It must be a BaseDataSource, or
    	// the cast throws ClassCastException.
    	ConnectionPoolDataSource cpds = getCpds();
    	return getConnection(((BaseDataSource)cpds).getUser(), ((BaseDataSource)cpds).getPassword());
	}

	/* (non-Javadoc)
	 * @see javax.sql.DataSource#getConnection(java.lang.String, java.lang.String)
	 */
	public synchronized Connection getConnection(String user, String password) throws SQLException 
	{
		ConnectionPoolGroup pools = null;
		ConnectionPool pool = null;
		// An empty pool name is replaced by the data source name and kept in the field, so later
		// calls use the same key.
		if( poolName == null || poolName.length()==0 )
			poolName = getDataSourceName();
		// The group is created by the first instance that asks for this name, and that instance is
		// passed to it. Later instances with the same name reuse it. The check and the put hold the
		// map's lock, which close() holds too.
		synchronized (poolGroups) {
			pools = (ConnectionPoolGroup) poolGroups.get(poolName);
			if (pools == null) {
				pools = new ConnectionPoolGroup(this);
				poolGroups.put(poolName, pools);
			}
		}
		pool = pools.getConnectionPool(user, password);
		
		// There is one monitor per pool name and user. For example, pool "orders" and user "sa"
		// give "orders-sa". A name that is already registered is not added again.
		createMonitor(pool, poolName + "-"+ user);
		return pool.getConnection();
	}
	
	/**
	 * Crea y registra un monitor para el pool si aún no existe uno con ese nombre.
	 */
	private static synchronized void createMonitor(ConnectionPool pool, String name) {
		ConnectionPoolMonitor ms = getMonitor(name);
		if (ms == null) {
			ms =  new ConnectionPoolMonitor(pool, name);
			monitors.add(ms);
		}
	}

	/* (non-Javadoc)
	 * @see javax.sql.DataSource#getLogWriter()
	 */
    public PrintWriter getLogWriter() throws SQLException 
	{
    	return getCpds().getLogWriter();
	}

	/* (non-Javadoc)
	 * @see javax.sql.DataSource#getLoginTimeout()
	 */
     public int getLoginTimeout() throws SQLException 
	{
    	 return getCpds().getLoginTimeout();
	}

	/* (non-Javadoc)
	 * @see javax.sql.DataSource#setLogWriter(java.io.PrintWriter)
	 */
	public void setLogWriter(PrintWriter out) throws SQLException 
	{
		getCpds().setLogWriter(out);
	}

	/* (non-Javadoc)
	 * @see javax.sql.DataSource#setLoginTimeout(int)
	 */
	public  void setLoginTimeout(int seconds) throws SQLException 
	{
		getCpds().setLoginTimeout(seconds);
	}

	/**
	 * Cerrar todas las conexiones y liberar recursos.
	 */
	public void close() 
	{
		// This closes the groups of every instance, not only this one, because the map is static.
		// After clear(), the next getConnection builds new groups. Registered monitors are kept.
		synchronized (poolGroups) {
			Collection pools = poolGroups.values();
	
			Iterator iter = pools.iterator();
		
			while(iter.hasNext())
			{
				ConnectionPoolGroup group = (ConnectionPoolGroup) iter.next();
				group.close();		
			}
		
			poolGroups.clear();
		}

	}

    /* Serialization requires the data source name to be set.
     */
    private void writeObject(ObjectOutputStream out) throws IOException 
	{
        // The fields are written before the check, so a missing name fails the serialization after
        // the stream has been partly written.
        out.defaultWriteObject();
        if( dataSourceName == null )
		throw new IOException(
		"The DataSource used to create connections for this connection " +
		"pool must be specified by calling one of the " +
		"setDataSourceName methods.");
    }

    /* A deserialized instance is read only, like one created by lookup.
     */
    private void readObject(ObjectInputStream in) throws IOException,
													ClassNotFoundException 
	{
        in.defaultReadObject();
		this.createdByLookup = true;
    }

    /**
     * Utility routine which returns the connection pool data source
     *  or throws an exception if the connection pool data source is
     *  not available.
     */
    ConnectionPoolDataSource getCpds() throws SQLException
	{
		// This is null when only setDataSourceName(String) was called, or when the context lookup
		// failed.
		if( this.cpds == null )
		throw new SQLException(
		"The PooledConnectionDataSource is not able to obtain the necessary " +
		"connection information from the named data source. Please verify " +
		"the data source name specified by the call to " +
		"setDataSourceName. If the name is accurate, then it may be " +
		"necessary to call setDataSourceName(String, ConnectionPoolDataSource) " +
		"or setDataSourceName(String, Context).");
		return this.cpds;
    }
	
   	/**
   	 * Obtiene un arreglo de ConnectionPoolMonitor
   	 */
   	public static synchronized ConnectionPoolMonitor[] getMonitors() {
   		// Returns a copy. Monitors registered later do not appear in it.
   		ConnectionPoolMonitor [] array = new ConnectionPoolMonitor[monitors.size()];
   		int size = monitors.size();
   		for (int i = 0; i < size; i++) {
   			array[i]=(ConnectionPoolMonitor)monitors.get(i);
   		}
   		return array;
   	}

	public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException { throw new java.sql.SQLFeatureNotSupportedException(); }
	public <T> T unwrap(Class<T> iface) throws SQLException { if (iface.isInstance(this)) return iface.cast(this); throw new SQLException(iface.getName()); }
	public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }

   	/**
   	 * Busca el monitor con el nombre indicado; devuelve null si no existe.
   	 */
  	public static synchronized ConnectionPoolMonitor getMonitor(String name) {
   		ConnectionPoolMonitor ms = null;
   		int size = monitors.size();
   		for (int i = 0; i < size; i++) {
			ms = (ConnectionPoolMonitor) monitors.get(i);
			// Linear search that returns the first match. createMonitor checks this before adding,
			// so names stay unique.
			if (ms.getName().equals(name) ) {
				return ms;
			}
   		}
   		return null;
   	}
    
}
