/*
 * Declares the repository API type for the SQL Server database manager, carrying only identifying
 * string constants.
 */
package com.cyvonor.sqlserver.repository;

import com.cyvonor.repository.API;

/**
 * Adds no methods to API; the system id reuses the namespace as its prefix.
 */
public interface SqlserverDatabaseManager extends API {
    
    static final String RCS_ID = "$Id: SqlserverDatabaseManager.java,v 1.1 2003/07/01 02:06:13 jdoe Exp $";

    /**
     * Namespace for SqlserverDatabaseManager
     */
    static final String SQLSERVERDB_MANAGER_API_NAMESPACE = "SqlserverDatabaseManager/";

    /**
     * System id for SqlserverDatabaseManager
     */
    static final String SQLSERVERDB_MANAGER_API_SYSTEM_ID = SQLSERVERDB_MANAGER_API_NAMESPACE + "SBYN1000";

}
