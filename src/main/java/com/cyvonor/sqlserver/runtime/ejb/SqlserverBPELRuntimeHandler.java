/*
 * Runtime service that opens one external-application connection and creates or recreates request
 * messages through the delegate. setServiceID, when used, must come before initializeService,
 * because the id becomes the prefix of every JNDI name it reads. initializeService reads the
 * application name and OTD package name from environment entries, looks up the connection factory
 * and opens a connection; terminateService closes it and clears the field, so a later
 * initializeService opens a new one.
 */
package com.cyvonor.sqlserver.runtime.ejb;

import com.cyvonor.codegen.framework.runtime.CMRequest;
import com.cyvonor.codegen.framework.runtime.DeployedService;
import com.cyvonor.codegen.framework.runtime.DeployedServicePartners;
import com.cyvonor.codegen.framework.runtime.ObjectFactoryCreateException;
import com.cyvonor.codegen.framework.runtime.ServiceInitializationException;
import com.cyvonor.codegen.framework.runtime.ServiceTerminationException;
import com.cyvonor.connector.appconn.common.ApplicationConnection;
import com.cyvonor.connector.logging.LogFactory;
import com.cyvonor.connector.logging.Logger;
import com.cyvonor.connector.sqlserveradapter.appconn.SqlserverApplicationConnection;
import com.cyvonor.connector.sqlserveradapter.appconn.SqlserverApplicationConnectionFactory;

import java.io.InputStream;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * SqlserverEWay's runtime handler for business processes. It holds the SqlserverApplicationConnection
 * of the external application and creates and recreates the process's request and response
 * messages through DBMessageFactoryDelegate.
 */
public class SqlserverBPELRuntimeHandler
    implements DeployedService
{
    /**
     * Appended to the external-application name to form the JNDI name of the connection factory.
     */
    protected static final String CONNECTION_FACTORY_SUFFIX = "ConnectionFactory";

    private Logger logger = LogFactory.getLogger("STC.eWay.DB.Sqlserver." + getClass().getName());

    /**
     * Shared by createObject and recreateObject; both pass their arguments through unchanged.
     */
    private DBMessageFactoryDelegate delegate = new DBMessageFactoryDelegate();

    private SqlserverApplicationConnection appConn;

    private String name;

    /**
     * Null until setServiceID; when set, every environment entry and factory name is looked up
     * under "<id>/".
     */
    private String mServiceID;

    // package of the OTD's classes, from the environment entry stc/SQLSERVERADAPTER/OTDPackageName
    private String otdPackageName;

    /**
     * Stays empty unless a service id was set before initializeService, which is the only place it
     * is computed.
     */
    private String prefix = "";

    public void setServiceID( String id )
    {
        mServiceID = id;
    }

    public Object createOutput()
    {
        // Always returns null.
        return null;
    }

    public void handleRequest( CMRequest request )
    {
        // Only logs the operation at debug level; no other work is done for the request.
        logger.debug("operation = " + request.getCMOperation());
    }

    /**
     * Recreates a persisted message of the given type ("{namespace}ClassName").
     */
    public Object recreateObject( String messageType, InputStream is )
        throws ObjectFactoryCreateException
    {
        return delegate.recreateObject(messageType, is);
    }

    /**
     * Creates a request message of the given type ("{namespace}ClassName").
     */
    public Object createObject( String messageType )
        throws ObjectFactoryCreateException
    {
        return delegate.createObject(messageType);
    }

    public void terminateService()
        throws ServiceTerminationException
    {
        logger.debug("terminate service for " + name);
        try
        {
            // The null check makes a second terminateService, or one before any initialization, do
            // nothing.
            if ( appConn != null )
            {
                // The field is cleared before close, so even when close throws the handler no
                // longer holds the connection and initializeService will open a new one.
                ApplicationConnection toClose = appConn;
                appConn = null;
                toClose.close();
            }
        }
        catch (Exception ex)
        {
            // The failure is only logged; the declared ServiceTerminationException is never thrown
            // here.
            logger.error(ex.getMessage(), ex);
        }
    }

    public void initializeService()
        throws ServiceInitializationException
    {
        // Already connected: returns at once, without rereading the environment entries.
        if ( appConn != null )
        {
            return;
        }
        InitialContext ic = null;
        try
        {
            ic = new InitialContext();
            // The helper is loaded by class name through the thread's context class loader and
            // reads entries from this naming context.
            DeployedServicePartners helper = DeployedServicePartners.load(
                Thread.currentThread().getContextClassLoader(),
                "com.cyvonor.codegen.frameworkImpl.runtime.DeployedServicePartners", ic );
            if ( mServiceID != null )
            {
                // For example id "svc1" gives prefix "svc1/", so the application name comes from
                // "svc1/stc/EXTAPP".
                prefix = mServiceID + "/";
            }
            name = helper.getJndiEnvValue(prefix + "stc/EXTAPP");
            otdPackageName = helper.getJndiEnvValue(prefix + "stc/SQLSERVERADAPTER/OTDPackageName");
            logger.debug("OTD package name = " + otdPackageName);
            // With prefix "svc1/" and name "App" the lookup is
            // "java:comp/env/svc1/AppConnectionFactory".
            SqlserverApplicationConnectionFactory factory = (SqlserverApplicationConnectionFactory)
                ic.lookup("java:comp/env/" + prefix + name + CONNECTION_FACTORY_SUFFIX);
            appConn = (SqlserverApplicationConnection) factory.getConnection();
            // Closed here on success; the catch block closes it on failure.
            ic.close();
        }
        catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            if ( ic != null )
            {
                // An error while closing is ignored so that the original exception is the one
                // reported.
                try { ic.close(); } catch (NamingException ne) { }
            }
            // Any failure is wrapped; if it came before the connection was assigned, appConn stays
            // null and a later initializeService tries again.
            throw new ServiceInitializationException(ex.getLocalizedMessage(), ex);
        }
    }
}
