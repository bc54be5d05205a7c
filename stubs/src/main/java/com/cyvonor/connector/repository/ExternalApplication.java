/* Stand-in for the platform's external application (a connectivity-map end served by an adapter). */
package com.cyvonor.connector.repository;

import com.cyvonor.repository.RepositoryException;

public interface ExternalApplication extends com.cyvonor.model.common.cme.Connectable {

    String getName() throws RepositoryException;

    ExternalApplicationType getExternalApplicationType() throws RepositoryException;
}
