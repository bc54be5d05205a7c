/* Stand-in for the platform's run-time framework (codegen.framework.runtime.ObjectFactoryCreateException). */
package com.cyvonor.codegen.framework.runtime;

public class ObjectFactoryCreateException extends Exception {
    public ObjectFactoryCreateException(String msg) {
        super(msg);
    }

    public ObjectFactoryCreateException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
