/* Stand-in for the platform's run-time logging API (connector.logging.LogFactory): hands out the
   named Logger. */
package com.cyvonor.connector.logging;

public class LogFactory {

    public static Logger getLogger(String name) {
        return new Logger(name);
    }
}
