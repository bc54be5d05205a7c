/* Stand-in for the platform's database model cookie: gives a node's database model and its repository object. */
package com.cyvonor.model.database;

import com.cyvonor.repository.RepositoryObject;

import org.openide.nodes.Node;

public interface DatabaseModelCookie extends Node.Cookie {

    DatabaseModel getDatabaseModel();

    RepositoryObject getSource();
}
