/* Stand-in for the platform repository's create/update/delete tracker (the repository itself). */
package com.cyvonor.repository;

public interface CUDTracker {

    void objectCreated(RepositoryObject object) throws RepositoryException;
}
