/* Stand-in for the platform's run-time logging API (connector.logging.Logger): a named logger
   writing through java.util.logging. */
package com.cyvonor.connector.logging;

import java.util.logging.Level;

public class Logger {

    private final java.util.logging.Logger log;

    Logger(String name) {
        log = java.util.logging.Logger.getLogger(name);
    }

    public void debug(String msg) {
        log.fine(msg);
    }

    public void error(String msg) {
        log.severe(msg);
    }

    public void error(String msg, Throwable t) {
        log.log(Level.SEVERE, msg, t);
    }
}
