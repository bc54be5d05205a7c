package com.cyvonor.sqlserver.builder.dbmodel;

import com.cyvonor.model.database.DBConnectionDefinition;
import com.cyvonor.model.database.DBTable;
import com.cyvonor.model.database.DatabaseModel;
import com.cyvonor.model.database.DatabaseModelImpl;
import com.cyvonor.sqlserver.builder.Memento;
import com.cyvonor.sqlserver.builder.Table;
import com.cyvonor.sqlserver.repository.SqlserverDatabaseObjectTypeDefinition;

import java.util.TreeMap;

/**
 * Makes the database model of an OTD from its container's seeds: the OTD's name, its connection
 * definition (driver, URL, user and the decoded password) and one table per table or view.
 */
public class DatabaseModelFactory {

    public static DatabaseModel transform(SqlserverDatabaseObjectTypeDefinition otd) throws Exception {
        Memento m = new Memento();
        // The container is looked up through the active repository, so this needs a connected
        // repository.
        m.analyze(DatabaseObjectFactory.lookUp(otd));
        DatabaseModelImpl model = new DatabaseModelImpl(otd.getName(), "SQL Server database OTD " + otd.getName(),
                new DBConnectionDefinition(m.getDriver(), m.getURL(), m.getUserName(), m.getPassword()), otd);
        // Copying into a TreeMap adds the tables in key order, so the model's table order does not
        // depend on the memento's map.
        for (Object o : new TreeMap(m.getTables()).values()) {
            Table t = (Table) o;
            model.addTable(new DBTable(t.getName(), t.getSchema(), t.getCatalog(), t.getType()));
        }
        return model;
    }
}
