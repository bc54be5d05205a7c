/*
 * Stand-in for the vendor driver base's exception factory: makes the driver's SQLExceptions by
 * message number for one component.
 */
package com.JaldeLor.sqlserver.jdbc.base;

import java.sql.SQLException;

public class BaseExceptions {

    private final String component;

    public BaseExceptions(String component) {
        this.component = component;
    }

    /** The exception for message number id; the number is also its error code. */
    public SQLException getException(int id) {
        return new SQLException("[" + component + "] driver error " + id, null, id);
    }
}
