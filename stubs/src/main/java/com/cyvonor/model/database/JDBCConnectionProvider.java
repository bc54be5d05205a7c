/* Stand-in for the platform's JDBC connection provider (an object that opens connections from its settings). */
package com.cyvonor.model.database;

import com.cyvonor.repository.RepositoryException;

import java.sql.Connection;
import java.util.List;
import java.util.Properties;

public interface JDBCConnectionProvider {

    String getJDBCDriverClassName() throws RepositoryException;

    List getJDBCDriverClassNames() throws RepositoryException;

    int getJDBCDriverType() throws RepositoryException;

    int getJDBCDriverTypes(String driverClassName) throws RepositoryException;

    Connection getJDBCConnection() throws RepositoryException;

    Connection getJDBCConnection(ClassLoader cl) throws RepositoryException;

    Connection getJDBCConnection(Properties props) throws RepositoryException;

    Connection getJDBCConnection(Properties props, ClassLoader cl) throws RepositoryException;

    Connection getJDBCConnection(String jdbcUrl, String uid, String pswd) throws RepositoryException;

    Connection getJDBCConnection(String jdbcUrl, String uid, String pswd, ClassLoader cl) throws RepositoryException;
}
