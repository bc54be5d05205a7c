/* Stand-in for the platform's adapter configuration of a link: its data and external type. */
package com.cyvonor.connector.repository;

import com.cyvonor.repository.RepositoryException;

public interface EWayConfiguration {

    String getConfigurationData() throws RepositoryException;

    ExternalType getExternalType() throws RepositoryException;
}
