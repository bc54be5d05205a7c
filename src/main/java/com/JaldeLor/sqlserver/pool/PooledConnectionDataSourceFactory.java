package com.JaldeLor.sqlserver.pool;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;
import javax.sql.ConnectionPoolDataSource;

/**
 * Clase para la extracción de parámetros de conexión a la base de datos.
 *
 */
public class PooledConnectionDataSourceFactory implements ObjectFactory
{
	/* (non-Javadoc)
	 * @see javax.naming.spi.ObjectFactory#getObjectInstance(java.lang.Object, javax.naming.Name, javax.naming.Context, java.util.Hashtable)
	 */
	public Object getObjectInstance(Object refObj, Name name, Context nameCtx, Hashtable environment) throws Exception 
	{ 
		Reference ref = (Reference) refObj; 
		
		PooledConnectionDataSource pcds = new PooledConnectionDataSource(); 
	
		// Returning null for references to other classes lets the naming service try other
		// factories.
		if( !ref.getClassName().equals(pcds.getClass().getName()) ) 
			return null; 
	
		RefAddr refAddr = null; 

		refAddr = ref.get(pcds.DESCRIPTION); 
		if( refAddr != null ) 
			pcds.setDescription( (String)refAddr.getContent() ); 

		// Non-numeric content makes parseInt throw NumberFormatException, which fails the whole
		// lookup.
		refAddr = ref.get(pcds.INITIALPOOLSIZE); 
		if( refAddr != null ) 
			pcds.setInitialPoolSize( Integer.parseInt( (String)refAddr.getContent() ) ); 

		refAddr = ref.get(pcds.MINPOOLSIZE); 
		if( refAddr != null ) 
			pcds.setMinPoolSize( Integer.parseInt( (String)refAddr.getContent() ) ); 

		refAddr = ref.get(pcds.MAXPOOLSIZE); 
		if( refAddr != null ) 
			pcds.setMaxPoolSize( Integer.parseInt( (String)refAddr.getContent() ) ); 

		refAddr = ref.get(pcds.PROPERTYCYCLE); 
		if( refAddr != null ) 
			pcds.setPropertyCycle( Integer.parseInt( (String)refAddr.getContent() ) ); 

		refAddr = ref.get(pcds.MAXIDLETIME); 
		if( refAddr != null ) 
			pcds.setMaxIdleTime( Integer.parseInt( (String)refAddr.getContent() ) ); 

		// Only "true", ignoring case, gives true. Any other text gives false.
		refAddr = ref.get(pcds.TRACING); 
		if( refAddr != null ) 
			pcds.setTracing( Boolean.valueOf( (String)refAddr.getContent() ).booleanValue() ); 

        String lookupName = null;
		refAddr = ref.get(pcds.DATASOURCENAME); 
		if( refAddr != null ) 
			lookupName =  (String)refAddr.getContent();
		
		// The data source name is resolved through a new InitialContext built from the given
		// environment, closed after the lookup. The result must be a ConnectionPoolDataSource, or
		// the cast throws.
		InitialContext context = new InitialContext(environment);
		Object temp;
		try {
			temp = context.lookup(lookupName);
		} finally {
			context.close();
		}
		ConnectionPoolDataSource cpds = (ConnectionPoolDataSource)temp;
		pcds.setDataSourceName(lookupName, cpds); 
		
        lookupName = null;
		refAddr = ref.get(pcds.POOLNAME); 
		if( refAddr != null ) 
			lookupName = (String)refAddr.getContent();
        
        // An empty pool name, which getReference writes for null, falls back to the name being
        // looked up; without a name (JNDI may pass null), getConnection uses the data source name.
        if (lookupName == null || lookupName.length() == 0)
			pcds.setPoolName(name == null ? null : name.toString());
        else 
        	pcds.setPoolName(lookupName);
		
		// This must come after every setter call above, because each setter throws once the flag
		// is set.
		pcds.setCreatedByLookup();
		
		return pcds; 
	}
}
