/* Stand-in for the platform's project element: a repository object owned by a project. */
package com.cyvonor.model.common;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryObject;

public interface ProjectElement extends RepositoryObject {

    Project getParentProject() throws RepositoryException;

    void setParentProject(Project project) throws RepositoryException;

    String getProjectElementType() throws RepositoryException;
}
