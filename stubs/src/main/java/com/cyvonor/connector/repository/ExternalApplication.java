/* Stand-in for the platform's external application (a connectivity-map end served by an adapter). */
package com.cyvonor.connector.repository;

import com.cyvonor.repository.RepositoryException;

public interface ExternalApplication {

    String getName() throws RepositoryException;

    ExternalApplicationType getExternalApplicationType() throws RepositoryException;
}
