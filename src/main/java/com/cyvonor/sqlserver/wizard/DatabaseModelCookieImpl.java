/*
 * Adapts a SQL Server object type definition to DatabaseModelCookie, returning the same object
 * both as the database model and as the repository source. The constructor rejects any argument
 * that is not a DatabaseModel with IllegalArgumentException.
 */
package com.cyvonor.sqlserver.wizard;

import com.cyvonor.model.common.ObjectTypeDefinition;
import com.cyvonor.model.database.DatabaseModel;
import com.cyvonor.model.database.DatabaseModelCookie;
import com.cyvonor.repository.RepositoryObject;
import com.cyvonor.sqlserver.repository.SqlserverDatabaseObjectTypeDefinition;

public class DatabaseModelCookieImpl implements DatabaseModelCookie {

    static final String RCS_ID = 
            "$Id: DatabaseModelCookieImpl.java,v 1.1 2003/07/01 02:12:54 devuser Exp $";

    private DatabaseModel model;
    private ObjectTypeDefinition source;

    public DatabaseModelCookieImpl(SqlserverDatabaseObjectTypeDefinition otd) 
            throws Exception {
        if (!(otd instanceof DatabaseModel)) {
            throw new IllegalArgumentException(
                    "This element does not implement DatabaseModel!");
        }
        source=otd;
        // Because otd is assigned here without a cast, its declared type is already a
        // DatabaseModel, so the check above rejects only null.
        model = otd;
        
    }

    public DatabaseModel getDatabaseModel() {
        return model;
    }

    public RepositoryObject getSource() {
        return source;
    }
}
