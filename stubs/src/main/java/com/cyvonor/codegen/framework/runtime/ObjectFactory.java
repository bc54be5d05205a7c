/* Stand-in for the platform's run-time framework (codegen.framework.runtime.ObjectFactory): creates
   message objects by type and recreates persisted ones from a stream. */
package com.cyvonor.codegen.framework.runtime;

import java.io.InputStream;

public interface ObjectFactory {
    Object createObject(String messageType) throws ObjectFactoryCreateException;

    Object recreateObject(String messageType, InputStream is) throws ObjectFactoryCreateException;
}
