/* Stand-in for the platform's application-connection API (connector.appconn.common
   .ApplicationConnectionFactory): the factory bound in JNDI for an external application. */
package com.cyvonor.connector.appconn.common;

public interface ApplicationConnectionFactory {
    ApplicationConnection getConnection() throws ApplicationConnectionException;
}
