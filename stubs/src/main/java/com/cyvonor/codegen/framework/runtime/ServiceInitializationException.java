/* Stand-in for the platform's run-time framework (codegen.framework.runtime.ServiceInitializationException). */
package com.cyvonor.codegen.framework.runtime;

public class ServiceInitializationException extends Exception {
    public ServiceInitializationException(String msg) {
        super(msg);
    }

    public ServiceInitializationException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
