package com.cyvonor.sqlserver.runtime.ejb;

import com.cyvonor.codegen.framework.runtime.ObjectFactory;

import java.io.InputStream;

/**
 * Object factory bean of the business-process messages of the OTDs; the heavy lifting is done by
 * DBMessageFactoryDelegate.
 */
public class DBMessageFactory
    implements ObjectFactory
{
    /**
     * Each factory has its own delegate; this class keeps no other state.
     */
    private DBMessageFactoryDelegate delegate = new DBMessageFactoryDelegate();

    /**
     * Recreate a message object from the input stream
     * @param messageType message type, of the form "{namespace}ClassName"
     * @param is input stream holding the message contents
     * @return the recreated message object
     */
    public Object recreateObject( String messageType, InputStream is )
    {
        // Behaviour for unknown or malformed message types is whatever the delegate does.
        return delegate.recreateObject(messageType, is);
    }

    /**
     * Creates a new request message object of the given messageType.
     * @param messageType message type, of the form "{namespace}ClassName"
     * @return the created message object
     */
    public Object createObject( String messageType )
    {
        return delegate.createObject(messageType);
    }
}
