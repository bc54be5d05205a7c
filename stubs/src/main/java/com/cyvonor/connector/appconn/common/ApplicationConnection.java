/* Stand-in for the platform's application-connection API (connector.appconn.common
   .ApplicationConnection): a connection to an external application. */
package com.cyvonor.connector.appconn.common;

public interface ApplicationConnection {
    void close() throws ApplicationConnectionException;
}
