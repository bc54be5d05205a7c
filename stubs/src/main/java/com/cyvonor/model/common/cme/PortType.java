/* Stand-in for the platform's connectivity-map port type (what a port of a collaboration carries). */
package com.cyvonor.model.common.cme;

import com.cyvonor.repository.RepositoryException;

public interface PortType {

    String getName() throws RepositoryException;

    String getModuleName() throws RepositoryException;
}
