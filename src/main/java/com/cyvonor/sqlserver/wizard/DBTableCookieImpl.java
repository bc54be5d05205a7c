/*
 * Wraps one DBTable so a table node can expose it as a cookie; getDBTable returns the same
 * instance it was given.
 */
package com.cyvonor.sqlserver.wizard;

import com.cyvonor.model.database.DBTable;
import com.cyvonor.model.database.DBTableCookie;

public class DBTableCookieImpl implements DBTableCookie {

    private DBTable dbTable;

    public DBTableCookieImpl(DBTable aTable) {
        dbTable = aTable;
    }

    public DBTable getDBTable() {
        return dbTable;
    }           
}
