/*
 * Builds SQL Server message objects for BPEL persistence from message type strings of the form
 * "{namespace}ClassName". Both methods cut a package segment from between the last "/" and the
 * first "}", and take the class name from after that brace. They load the class by reflection and
 * attach an OTD instance, named by the message's own getOtdName, plus the braced namespace through
 * setters looked up by name. recreateObject also fills the object from a DataInputStream through
 * its restore method, while createObject only returns a freshly wired object. Results are wrapped
 * in PersistentBeanMessageImpl, reflection failures are logged and rethrown as java.lang.Error,
 * and unrecognised types yield null.
 */
package com.cyvonor.sqlserver.runtime.ejb;

import com.cyvonor.codegen.framework.runtime.ObjectFactory;
import com.cyvonor.connector.logging.LogFactory;
import com.cyvonor.connector.logging.Logger;
import com.cyvonor.connector.persistence.bpel.PersistableMessage;
import com.cyvonor.connector.persistence.bpel.PersistentBeanMessageImpl;

import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class performs all heavy lifting for recreateObject and createObject
 */
public class DBMessageFactoryDelegate
    implements ObjectFactory
{
    /**
     * Shared by all instances and filled once by the static block below; it supplies the localized
     * text for the ERROR_RECREATE_REQUEST and ERROR_RECREATE_RESPONSE exceptions in
     * recreateObject.
     */
    private static ResourceBundle cMessages = null;

    /**
     * The category is the fixed prefix plus the runtime class name, so a subclass logs under its
     * own name.
     */
    private Logger logger = LogFactory.getLogger("STC.eWay.DB.Sqlserver."
                                                    + getClass().getName());

    static
    {
        // ResourceBundle.getBundle throws MissingResourceException when no bundle matches the
        // default locale or its fallbacks, which makes class initialization fail before either
        // factory method can run.
        cMessages = ResourceBundle.getBundle("com/cyvonor/sqlserver/runtime/ejb/Bundle",
                                             Locale.getDefault());
    }

    /**
     * Recreate a message object from the input stream
     * @param messageType message type, of the form "{namespace}ClassName"
     * @param is input stream holding the message contents
     * @return the recreated message object
     **/
    public Object recreateObject( String messageType, InputStream is )
    {
        // Stays null: every recognised message type returns or throws from inside its own branch,
        // so this value is returned only for unmatched types.
        Object msg = null;

        // The same DataInputStream is handed to the message's restore method; the caller's stream
        // is not closed here.
        DataInputStream dis = new DataInputStream( is );

        // Any exception in this block ends in the catch below and becomes an Error. That includes
        // a NullPointerException from a null messageType and exceptions thrown inside reflectively
        // invoked methods.
        try
        {
            logger.debug("recreateObject; message type = " + messageType);

            // message type is an OTD Class
            if ( messageType.endsWith("SelectOnePSRequest") ||
                    messageType.endsWith("SelectMultiplePSRequest") ||
                    messageType.endsWith("SelectAllPSRequest") ||
                    messageType.endsWith("InsertPSRequest") ||
                    messageType.endsWith("UpdatePSRequest") ||
                    messageType.endsWith("DeletePSRequest") ||
                    messageType.endsWith("ExecuteProcRequest") )
            {
                Object obj = null;
                String packageName = null;
                Class cls = null;
                String otdName = null;


                // OTD PackageName
				packageName = messageType.substring(messageType.lastIndexOf("/") + 1, messageType.indexOf("}"));
				// Worked example: for "{urn:otd/dbOtd}InsertPSRequest", lastIndexOf("/") finds the
				// slash before "dbOtd" and indexOf("}") the closing brace, so the raw segment is
				// "dbOtd". Only the text after the last slash is kept before
				// RuntimeUtil.pathToPackage is applied.
				packageName = RuntimeUtil.pathToPackage(packageName);
                logger.debug(" *** SqlserverBPELRuntimeHandler: OTD Package Name :[" + packageName +"]");

				// Always true here, because every suffix accepted by the enclosing condition ends
				// in "Request".
				if (messageType.endsWith("Request"))
				{
                    logger.debug(" ***** SqlserverBPELRuntimeHandler:messageType is - " + messageType);
					// Takes everything after the first "}", e.g. "InsertPSRequest", which must be
					// a simple class name inside the package computed above.
					String requestClass = messageType.substring(messageType.indexOf("}") + 1, messageType.length());
                    logger.debug(" ***** SqlserverBPELRuntimeHandler:request Class is - " + requestClass);
					String classToInvoke = packageName + "." + requestClass;
                    logger.debug(" Class to invoke is - " + classToInvoke);
					// Class.forName throws ClassNotFoundException rather than returning null, so a
					// wrong package or class name reaches the catch and becomes an Error.
					cls = Class.forName(classToInvoke);

                    if (cls != null)
                    {
                        logger.debug(" Class name is - " + cls.getName());
                        logger.debug(" ***** SqlserverRuntimeHandler: recreateObject():Returing an instance of Request Object ");
                        // Class.newInstance needs an accessible no-argument constructor; the
                        // instance has read nothing from the stream yet.
                        obj = cls.newInstance();

                        // set otDName
                        Method otdNameMethod = cls.getMethod("getOtdName",null);
                        otdName = (String) otdNameMethod.invoke(obj,null);

                        if (null != otdName)
                        {
                            Object sqlserverOtd = Class.forName(otdName).newInstance();
                            // getMethod matches parameter types exactly, so setOtd must be
                            // declared with the OTD's concrete runtime class, not a supertype or
                            // interface.
                            Method setOtd = cls.getMethod("setOtd",sqlserverOtd.getClass());
                            setOtd.invoke(obj,sqlserverOtd);
                        }

                        // set namespace
                        int startIndex = messageType.indexOf('{');
                        int endIndex   = messageType.indexOf('}');
                        if (-1 != startIndex && -1 != endIndex)
                        {
                            // Both braces are kept: for "{urn:otd/dbOtd}InsertPSRequest" the value
                            // passed to setNamespace is "{urn:otd/dbOtd}". If either brace is
                            // missing, the setter is not called.
                            Object namespace = messageType.substring(startIndex,endIndex+1);
                            Method setNamespaceMethod = cls.getMethod("setNamespace",namespace.getClass());
                            setNamespaceMethod.invoke(obj, namespace);
                        }


                        // Only PS and procedure requests get this companion object. For
                        // InsertPSRequest the class InsertPSRequestType is loaded from the same
                        // package, built through its String constructor with the OTD name, and
                        // passed to setInsertPSRequestType.
                        String reqType = requestClass + "Type";

                        Class reqTypeCls = Class.forName(packageName + "." + reqType);
                        Constructor reqTypeConstructor = reqTypeCls.getConstructor(new Class[] {String.class});
                        Object reqTypeObj = reqTypeConstructor.newInstance(new Object[] {otdName});

                        Method setReqType = cls.getMethod("set" + reqType, new Class[] {reqTypeCls});
                        setReqType.invoke(obj,new Object[] {reqTypeObj});

                        // getMethod throws NoSuchMethodException when restore(DataInputStream) is
                        // absent, and the catch turns that into an Error. restore is called last,
                        // after the OTD, namespace and request type are attached.
                        Method restoreMethod = cls.getMethod("restore", new Class[]{DataInputStream.class});
                        if (null != restoreMethod)
                        {
                            restoreMethod.invoke(obj,new Object[]{dis});
                            // The cast requires the request class to implement PersistableMessage;
                            // otherwise a ClassCastException reaches the catch.
                            return new PersistentBeanMessageImpl((PersistableMessage) obj);
                        }
                        else
                        {
                            throw new Exception(cMessages.getString("ERROR_RECREATE_REQUEST") + "(ERROR_RECREATE_REQUEST)");
                        }
                    }
				}
            }
            else if ( messageType.endsWith("InsertTableRequest") ||
                    messageType.endsWith("DeleteTableRequest") ||
                    messageType.endsWith("UpdateTableRequest") ||
                    messageType.endsWith("SelectMultipleTableRequest") ||
                    messageType.endsWith("SelectAllTableRequest") ||
                    messageType.endsWith("SelectOneTableRequest") )
            {
                // Table requests follow the same steps as the PS branch, but no "<Class>Type"
                // object is created or set before restore.
                Object obj = null;
                String packageName = null;
                Class cls = null;
                String otdName = null;


                // OTD PackageName
				packageName = messageType.substring(messageType.lastIndexOf("/") + 1, messageType.indexOf("}"));
				packageName = RuntimeUtil.pathToPackage(packageName);
                logger.debug(" *** SqlserverBPELRuntimeHandler: OTD Package Name :[" + packageName +"]");


                logger.debug(" ***** SqlserverBPELRuntimeHandler:messageType is - " + messageType);

                // NCName of the OTD
                String requestClass = messageType.substring(messageType.indexOf("}") + 1, messageType.length());
                logger.debug(" ***** SqlserverBPELRuntimeHandler:request Class is - " + requestClass);

                // Absolute OTD Class Name
                String classToInvoke = packageName + "." + requestClass;
                logger.debug(" Class to invoke is - " + classToInvoke);
                // A class that cannot be found raises ClassNotFoundException here instead of
                // yielding null.
                cls = Class.forName(classToInvoke);

                if (cls != null)
                {
                    logger.debug(" Class name is - " + cls.getName());
                    logger.debug(" ***** SqlserverRuntimeHandler: recreateObject():Returing an instance of Request Object ");
                    obj = cls.newInstance();

                    // set otDName
                    Method otdNameMethod = cls.getMethod("getOtdName",null);
                    otdName = (String) otdNameMethod.invoke(obj,null);

                    if (null != otdName)
                    {
                        Object sqlserverOtd = Class.forName(otdName).newInstance();
                        Method setOtd = cls.getMethod("setOtd",sqlserverOtd.getClass());
                        setOtd.invoke(obj,sqlserverOtd);
                    }

                    // set namespace
                    int startIndex = messageType.indexOf('{');
                    int endIndex   = messageType.indexOf('}');
                    if (-1 != startIndex && -1 != endIndex)
                    {
                        Object namespace = messageType.substring(startIndex,endIndex+1);
                        Method setNamespaceMethod = cls.getMethod("setNamespace",namespace.getClass());
                        setNamespaceMethod.invoke(obj, namespace);
                    }

                    // As in the PS branch, restore reads from the shared stream only after the OTD
                    // and namespace are set.
                    Method restoreMethod = cls.getMethod("restore", new Class[]{DataInputStream.class});
                    if (null != restoreMethod)
                    {
                        restoreMethod.invoke(obj,new Object[]{dis});
                        return new PersistentBeanMessageImpl((PersistableMessage) obj);
                    }
                    else
                    {
                        throw new Exception(cMessages.getString("ERROR_RECREATE_REQUEST") + "(ERROR_RECREATE_REQUEST)");
                    }
                }
            }
            else if ( messageType.endsWith("SelectOnePSResponse") ||
                 messageType.endsWith("SelectMultiplePSResponse") ||
                 messageType.endsWith("SelectAllPSResponse") ||
                 messageType.endsWith("InsertPSResponse") ||
                 messageType.endsWith("UpdatePSResponse") ||
                 messageType.endsWith("DeletePSResponse") ||
                 messageType.endsWith("ExecuteProcResponse") ||
                 messageType.endsWith("InsertTableResponse") ||
                 messageType.endsWith("DeleteTableResponse") ||
                 messageType.endsWith("UpdateTableResponse") ||
                 messageType.endsWith("SelectMultipleTableResponse") ||
                 messageType.endsWith("SelectAllTableResponse") ||
                 messageType.endsWith("SelectOneTableResponse") ||
                 messageType.endsWith("ReceiveOnePSResponse") )
            {
                // Responses are only instantiated and restored from the stream; no OTD, namespace
                // or request type object is attached.
                Object obj = null;
                String packageName = null;
                Class cls = null;
                String otdName = null;


                // OTD PackageName
				packageName = messageType.substring(messageType.lastIndexOf("/") + 1, messageType.indexOf("}"));
				packageName = RuntimeUtil.pathToPackage(packageName);

				// Always true, because every suffix accepted above ends in "Response", so cls is
				// assigned before the null check below.
				if (messageType.endsWith("Response"))
				{
                    logger.debug(" ***** SqlserverBPELRuntimeHandler:messageType is - " + messageType);
					String responseClass = messageType.substring(messageType.indexOf("}") + 1, messageType.length());
                    logger.debug(" ***** SqlserverBPELRuntimeHandler:response Class is - " + responseClass);
					String classToInvoke = packageName + "." + responseClass;
                    logger.debug(" Class to invoke is - " + classToInvoke);
					cls = Class.forName(classToInvoke);
				}

                if (cls != null)
                {
                    logger.debug(" Class name is - " + cls.getName());
                    logger.debug(" ***** SqlserverRuntimeHandler: recreateObject():Returing an instance of response Object ");
                    obj = cls.newInstance();

                    // A missing restore(DataInputStream) method raises NoSuchMethodException,
                    // which the catch converts into an Error.
                    Method restoreMethod = cls.getMethod("restore", new Class[]{DataInputStream.class});
                    if (null != restoreMethod)
                    {
                        restoreMethod.invoke(obj,new Object[]{dis});
                    }
                    else
                    {
                       throw new Exception(cMessages.getString("ERROR_RECREATE_RESPONSE") + "(ERROR_RECREATE_RESPONSE)");
                    }
                }

				// The cast to PersistableMessage applies to response classes as well; a response
				// that does not implement it fails with ClassCastException.
				return new PersistentBeanMessageImpl((PersistableMessage) obj);
            }
        }
        catch (Exception ex)
        {
            // The message type is logged first, then the exception with its stack trace. The Error
            // carries only the localized message text, without the original exception as its
            // cause.
            logger.error("Exception in recreateObject for message type " + messageType);
            logger.error(ex.getMessage(), ex);
            throw new java.lang.Error(ex.getLocalizedMessage());
        }

        // Reached only when messageType matched none of the three suffix groups, so the null msg
        // is returned.
        logger.debug("recreateObject; successfully recreated object of type = " + messageType);
        return msg;
    }

    /**
     * Creates a new message object of the class named by the messageType. A new copy of the
     * message must be returned.
     * @param messageType message type
     * @return the created message object
     **/
    public Object createObject(String messageType)
    {
        // Types not ending in "Request", including every response type, skip all class loading and
        // return null at the end.
        if (messageType.endsWith("Request"))
        {
            Object obj = null;
            String packageName = null;
            Class cls = null;
            String otdName = null;

            try
            {

                // OTD PackageName
				packageName = messageType.substring(messageType.lastIndexOf("/") + 1, messageType.indexOf("}"));
				packageName = RuntimeUtil.pathToPackage(packageName);
                logger.debug(" *** SqlserverBPELRuntimeHandler: OTD Package Name :[" + packageName +"]");

                // NCName of the OTD
                String requestClass = messageType.substring(messageType.indexOf("}") + 1, messageType.length());
                logger.debug(" ***** SqlserverBPELRuntimeHandler:request Class is - " + requestClass);

                // Absolute OTD Class Name
                String classToInvoke = packageName + "." + requestClass;
                logger.debug(" Class to invoke is - " + classToInvoke);
                // Loading or instantiation failures in this block are logged and rethrown as Error
                // before any OTD wiring is attempted.
                cls = Class.forName(classToInvoke);

                if (cls != null)
                {
                    logger.debug(" Class name is - " + cls.getName());
                    logger.debug(" ***** SqlserverBPELRuntimeHandler:Returing an instance of Request Object ");
                    // newInstance needs an accessible no-argument constructor; each call yields a
                    // separate instance, so callers never share a message.
                    obj = cls.newInstance();
                }
            }
            catch (Exception e)
            {
                logger.error(e.getLocalizedMessage(), e);
                throw new java.lang.Error(e.getLocalizedMessage());
            }

        // This check is nested in the "Request" branch. A type ending in "Request" but absent from
        // this list is still loaded and instantiated, then dropped, and null is returned.
        if ( messageType.endsWith("InsertTableRequest") ||
            messageType.endsWith("DeleteTableRequest") ||
            messageType.endsWith("UpdateTableRequest") ||
            messageType.endsWith("SelectMultipleTableRequest") ||
            messageType.endsWith("SelectAllTableRequest") ||
            messageType.endsWith("SelectOneTableRequest") ||
            messageType.endsWith("SelectOnePSRequest") ||
            messageType.endsWith("SelectMultiplePSRequest") ||
            messageType.endsWith("SelectAllPSRequest") ||
            messageType.endsWith("InsertPSRequest") ||
            messageType.endsWith("UpdatePSRequest") ||
            messageType.endsWith("DeletePSRequest") ||
            messageType.endsWith("ExecuteProcRequest") )

        {
            try
            {

                // set otDName
                Method otdNameMethod = cls.getMethod("getOtdName",null);
                otdName = (String) otdNameMethod.invoke(obj,null);
                if (null != otdName)
                {
                    Object sqlserverOtd = Class.forName(otdName).newInstance();
                    Method setOtd = cls.getMethod("setOtd",sqlserverOtd.getClass());
                    setOtd.invoke(obj,sqlserverOtd);
                }

                // set namespace
                int startIndex = messageType.indexOf('{');
                int endIndex   = messageType.indexOf('}');
                // If the message type has no braces, the namespace setter is skipped and the
                // object keeps whatever namespace its constructor gave it.
                if (-1 != startIndex && -1 != endIndex)
                {
                    Object namespace = messageType.substring(startIndex,endIndex+1);
                    Method setNamespaceMethod = cls.getMethod("setNamespace",namespace.getClass());
                    setNamespaceMethod.invoke(obj, namespace);
                }

                // As in recreateObject, the request class must implement PersistableMessage or the
                // cast fails inside this try and becomes an Error.
                return new PersistentBeanMessageImpl((PersistableMessage) obj);
            }
            catch(InvocationTargetException te)
            {
                // The invoked method's own exception is unwrapped, so the log and the Error show
                // its text rather than the reflective wrapper's.
                logger.error(te.getTargetException().getLocalizedMessage(), te);
                throw new java.lang.Error(te.getTargetException().getLocalizedMessage());
            }
            catch (Exception e)
            {
                logger.error(e.getLocalizedMessage(), e);
                throw new java.lang.Error(e.getLocalizedMessage());
            }
        }

        }
        // Also returned for unlisted "Request" types, whose created instance is discarded.
        return null;
    }

}
