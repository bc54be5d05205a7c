/* Stand-in for the platform's run-time framework (codegen.framework.runtime.ServiceTerminationException). */
package com.cyvonor.codegen.framework.runtime;

public class ServiceTerminationException extends Exception {
    public ServiceTerminationException(String msg) {
        super(msg);
    }

    public ServiceTerminationException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
