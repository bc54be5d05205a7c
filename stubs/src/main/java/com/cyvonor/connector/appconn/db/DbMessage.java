/* Stand-in for the platform's database application-connection API (connector.appconn.db.DbMessage):
   a message filled from a row map ("result" -> list of column-name -> value maps). */
package com.cyvonor.connector.appconn.db;

import java.util.HashMap;

public interface DbMessage {
    void setData(HashMap data);

    HashMap getData();
}
