/* Stand-in for the platform's database application-connection API (connector.appconn.db.DbOtd): the
   type of a generated database OTD. */
package com.cyvonor.connector.appconn.db;

public interface DbOtd {
}
