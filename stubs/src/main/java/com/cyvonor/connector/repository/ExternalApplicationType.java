/* Stand-in for the platform's external application type: the adapter module and its connector template. */
package com.cyvonor.connector.repository;

import com.cyvonor.repository.RepositoryException;

public interface ExternalApplicationType {

    String getName() throws RepositoryException;

    String getModuleName() throws RepositoryException;

    byte[] getConnectorTemplate() throws RepositoryException;
}
