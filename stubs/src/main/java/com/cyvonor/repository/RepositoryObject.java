/* Stand-in for the platform repository's stored object: name, id, version info, lock, persistence. */
package com.cyvonor.repository;

public interface RepositoryObject {

    String getName() throws RepositoryException;

    String getOID() throws RepositoryException;

    /** True when the current user holds the object's lock (has it checked out). */
    boolean isLocked() throws RepositoryException;

    VersionInfo getVersionInfo() throws RepositoryException;

    PersistableSupport getPersistableSupport() throws RepositoryException;
}
