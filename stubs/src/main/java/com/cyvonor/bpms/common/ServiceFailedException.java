/* Stand-in for the platform's business-process service error. */
package com.cyvonor.bpms.common;

public class ServiceFailedException extends Exception {

    public ServiceFailedException(String message) { super(message); }

    public ServiceFailedException(String message, Throwable cause) { super(message, cause); }
}
