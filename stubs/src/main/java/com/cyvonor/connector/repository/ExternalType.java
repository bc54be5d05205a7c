/* Stand-in for the platform's external type of an adapter configuration (name, connection factory class). */
package com.cyvonor.connector.repository;

import com.cyvonor.repository.RepositoryException;

public interface ExternalType {

    String getName() throws RepositoryException;

    String getMCFClassName() throws RepositoryException;

    String getListenerName() throws RepositoryException;
}
