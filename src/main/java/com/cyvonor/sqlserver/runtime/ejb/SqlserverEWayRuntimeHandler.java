package com.cyvonor.sqlserver.runtime.ejb;

import com.cyvonor.codegen.framework.appconn.ConnectionHandler;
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
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.CreateException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

/**
 * SqlserverEWay's Runtime handler implementation. This object wraps a SqlserverApplicationConnection
 * and creates input messages that are specific to a particular eway type.
 */
public class SqlserverEWayRuntimeHandler
    implements DeployedService
{
    /**
     * Framework class names kept as strings; this class never references them directly.
     */
    protected static final String REQUEST_FACTORY = "com.cyvonor.codegen.frameworkImpl.runtime.CMRequestFactoryImpl";

    protected static final String CONNECTION_FACTORY_SUFFIX = "ConnectionFactory";

    private static final String REQUEST_HANDLER_HELPER = "com.cyvonor.codegen.frameworkImpl.runtime.CMRequestHandlerHelper";

    private static final String CONNECTION_HANDLER = "com.cyvonor.codegen.frameworkImpl.runtime.appconn.ConnectionHandlerImpl";

    private ConnectionHandler connectionHandler;

    /**
     * used to track logs to the runtime logging infrastructure
     */
    private Logger logger = LogFactory.getLogger("STC.eWay.DB.Sqlserver" + getClass().getName());

    private Context context;

    /**
     * The SqlserverApplicationConnection representing a single external resource
     */
    private SqlserverApplicationConnection appConn;

    /**
     * Holds full JNDI names such as "java:comp/env/<prefix>stc/MESSAGE_TYPES/<type>", so lookups
     * must use the same form.
     */
    private List types = new ArrayList();

    private String name;

    //used for resolving service scoped, non-global resources
    private String mServiceID;

    //JNDI name of the application connection factory, looks like "java:comp/env/<prefix><name>ConnectionFactory"
    private String appConnFactoryName;

    private Object application;

    /**
     * Empty until initializeService runs with a service ID, then "<id>/". Names built before then
     * omit the service scope.
     */
    private String prefix="";

    /**
     * set the service ID
     * @param id service id
     */
    public void setServiceID( String id )
    {
        mServiceID = id;
    }

    /**
     * This method is used to create a protocol object that is to be set as output of the DeployedService
     * @return the created object
      */
    public Object createOutput()
    {
        return null;
    }

    /**
     * handle a request
     * @param request the request according to a ServiceRequest interface
    */
    public void handleRequest( CMRequest request )
    {
        logger.debug("operation = " + request.getCMOperation());
    }

    /**
     * Persisted messages are not recreated by this handler; always returns null.
     * @param messageType message type
     * @param is input stream holding the message contents
     * @return null
     * @throws ObjectFactoryCreateException if the factory cannot re-create the message
     **/
    public Object recreateObject( String messageType, InputStream is )
        throws ObjectFactoryCreateException
    {
        return null;
    }

    /**
     * Creates a new message object of the given messageType if it is one of the registered
     * message types. A new copy of the message is returned.
     * @param messageType message type
     * @return the created message object, or null if the type is not registered
     * @throws ObjectFactoryCreateException for errors creating the message
     */
    public Object createObject( String messageType )
        throws ObjectFactoryCreateException
    {
        Object sqlserverOtd = null;

        // Only types listed under MESSAGE_TYPES by loadMessageTypes are created; any other type
        // returns null rather than throwing.
        String fullyQualifiedMessageType = "java:comp/env/" + prefix + "stc/MESSAGE_TYPES/" + messageType;
        if ( types.contains( fullyQualifiedMessageType ) )
        {
            try
            {
                // The message type doubles as the class name. The instance must expose setContext,
                // setAppConnFactoryName and setAppConn, or creation fails with
                // ObjectFactoryCreateException.
                sqlserverOtd = Class.forName(messageType).newInstance();

                logger.debug("Message of type  = " + sqlserverOtd.getClass().getName());

                Method method = sqlserverOtd.getClass().getMethod("setContext", new Class[] {Context.class});
                // The context field is never assigned in this class, so it stays null here.
                method.invoke(sqlserverOtd, new Object[] {context});
                method = sqlserverOtd.getClass().getMethod("setAppConnFactoryName", new Class[] {String.class});
                method.invoke(sqlserverOtd, new Object[] {appConnFactoryName});
                method = sqlserverOtd.getClass().getMethod("setAppConn", new Class[] {SqlserverApplicationConnection.class});
                method.invoke(sqlserverOtd, new Object[] {appConn});
            }
            catch (Exception e)
            {
                logger.error(e.getLocalizedMessage(), e);
                throw new ObjectFactoryCreateException(e.getLocalizedMessage());
            }
        }

        return sqlserverOtd;

    }

    /**
     * This method will be called when the runtime wishes to halt the eway. Implementations should clean up any resources obtained by this instance.
     * @throws ServiceTerminationException for errors terminating the service
     */
    public void terminateService()
        throws ServiceTerminationException
    {
        logger.debug("terminate service for " + name);

        // Only logged; the method still continues and is harmless to call twice.
        if ( appConn == null )
        {
            logger.debug("service already terminated for " + name);
        }

        application = null;

        //close the connection
        try
        {
            // The field is cleared before close, so a close that throws still leaves the service
            // terminated, and a later initializeService opens a new connection.
            if ( appConn != null )
            {
                ApplicationConnection toClose = appConn;

                appConn = null;

                toClose.close();
            }
        }
        catch (Exception ex)
        {
            logger.error("Exception when terminating service for " + name);
            logger.error(ex.getMessage(), ex);
        }
    }

    /**
     * This method will be called when the runtime starts an eway. Implementations should re-acquire any needed resources.
     * @throws ServiceInitializationException for errors initializing the service
     */
    public void initializeService()
        throws ServiceInitializationException
    {
        logger.debug("initialize service for " + name);

        //if the service is already initialized, return
        if ( appConn != null )
        {
            logger.debug("service already initialized for " + name);

            return;
        }

        InitialContext ic = null;

        try
        {
            ic = new InitialContext();

            DeployedServicePartners helper =
                DeployedServicePartners.load( Thread.currentThread().
                    getContextClassLoader(),
                    "com.cyvonor.codegen.frameworkImpl.runtime.DeployedServicePartners",
                    ic );

            if ( mServiceID != null )
            {
                // Must be set before the JNDI names below are built, because every service-scoped
                // lookup uses this prefix.
                prefix = mServiceID + "/";
            }

            name = helper.getJndiEnvValue(prefix + "stc/EXTAPP");

            // For example, name "DB1" gives "java:comp/env/<prefix>DB1ConnectionFactory".
            String mcfName = name + CONNECTION_FACTORY_SUFFIX;

            logger.debug("obtained factory for = " + mcfName);

            appConnFactoryName="java:comp/env/" + prefix + mcfName;

            // This runs before the connection is obtained. If it fails, appConn stays null, so a
            // retry loads the types again.
            loadMessageTypes();

            SqlserverApplicationConnectionFactory dbAppConnFact = (SqlserverApplicationConnectionFactory) ic.lookup(appConnFactoryName);

            appConn = (SqlserverApplicationConnection) dbAppConnFact.getConnection();

            ic.close();
        }
        catch (Exception ex)
        {
             logger.error(ex.getMessage(), ex);

             if ( ic != null )
             {
                 try { ic.close(); } catch (NamingException ne) { }
             }

             throw new ServiceInitializationException(ex.getLocalizedMessage(), ex);
        }

        logger.debug("obtained appconn " + appConn);
    }

    /**
     * Rebuilds the registered type list from the JNDI listing, keeping the list only when the
     * listing is non-null.
     */
    private void loadMessageTypes()
        throws CreateException
    {
        InitialContext ic = null;
        NamingEnumeration names = null;

        try
        {
            ic = new InitialContext();

            names = ic.list("java:comp/env/" + prefix + "stc/MESSAGE_TYPES");

            if ( names != null )
            {
                types.clear();

                while (names.hasMore())
                {
                    NameClassPair namePair = (NameClassPair) names.next();
                    String mesgType = namePair.getName();

                    // Listings may return names relative to the context, so each name is
                    // normalised to the full form that createObject checks against.
                    if (! mesgType.startsWith("java:comp/env/" + prefix + "stc/MESSAGE_TYPES/"))
                    {
                        mesgType =  "java:comp/env/" + prefix + "stc/MESSAGE_TYPES/" + mesgType;
                    }
                    types.add(mesgType);
                }
            }

            ic.close();
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);

            if ( names != null )
            {
                try { names.close(); } catch (NamingException ne) { }
            }

            if ( ic != null )
            {
                try { ic.close(); } catch (NamingException ne) { }
            }

            throw new CreateException(e.getLocalizedMessage());
        }
    }


}
