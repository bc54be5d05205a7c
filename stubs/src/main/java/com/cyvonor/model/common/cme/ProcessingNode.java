/* Stand-in for the platform's processing node of a connectivity map (a collaboration or business process). */
package com.cyvonor.model.common.cme;

import com.cyvonor.repository.RepositoryException;

public interface ProcessingNode extends CMNode {

    String getName() throws RepositoryException;

    ProcessingDefinition getProcessingDefinition() throws RepositoryException;
}
