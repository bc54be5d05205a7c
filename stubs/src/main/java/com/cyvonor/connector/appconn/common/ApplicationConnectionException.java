/* Stand-in for the platform's application-connection API (connector.appconn.common
   .ApplicationConnectionException). */
package com.cyvonor.connector.appconn.common;

public class ApplicationConnectionException extends Exception {
    public ApplicationConnectionException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
