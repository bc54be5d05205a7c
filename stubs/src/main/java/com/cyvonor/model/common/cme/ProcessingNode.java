/* Stand-in for the platform's processing node of a connectivity map (a collaboration or business process). */
package com.cyvonor.model.common.cme;

import com.cyvonor.repository.RepositoryException;

public interface ProcessingNode {

    String getName() throws RepositoryException;
}
