/* Stand-in for the platform's deployable connectivity-map element (a link or a node). */
package com.cyvonor.model.common.cme;

import com.cyvonor.repository.RepositoryException;

public interface Deployable {

    String getName() throws RepositoryException;
}
