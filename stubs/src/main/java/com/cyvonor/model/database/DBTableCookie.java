/* Stand-in for the platform's database model cookie: gives a node's table. */
package com.cyvonor.model.database;

import org.openide.nodes.Node;

public interface DBTableCookie extends Node.Cookie {

    DBTable getDBTable();
}
