/*
 * Stand-in for the platform repository's version control: check out (lock for the user), check in
 * (store a new version and release the lock), undo a check-out (restore the last version), save to
 * the workspace, and the history of versions.
 */
package com.cyvonor.repository;

import java.util.List;

public class VersionManager {

    private final Repository repository;

    VersionManager(Repository repository) { this.repository = repository; }

    public void checkOut(RepositoryObject object) throws RepositoryException {
        VersionInfo info = object.getVersionInfo();
        if (info.getLock() != null && !info.getLock().equals(repository.getUserName())) {
            throw new RepositoryException(object.getName() + " is checked out by " + info.getLock());
        }
        info.setLock(repository.getUserName());
    }

    public void checkIn(RepositoryObject object, String comment) throws RepositoryException {
        VersionInfo info = object.getVersionInfo();
        if (info.getLock() != null && !info.getLock().equals(repository.getUserName())) {
            throw new RepositoryException(object.getName() + " is checked out by " + info.getLock());
        }
        List<VersionInfo.Version> versions = info.getVersions();
        versions.add(new VersionInfo.Version(versions.size() + 1, repository.getUserName(), comment,
                object.getPersistableSupport().snapshot()));
        info.setWorkspace(null);
        info.setLock(null);
    }

    public void undoCheckOut(RepositoryObject object) throws RepositoryException {
        VersionInfo info = object.getVersionInfo();
        if (!object.isLocked()) {
            throw new RepositoryException(object.getName() + " is not checked out by " + repository.getUserName());
        }
        List<VersionInfo.Version> versions = info.getVersions();
        if (!versions.isEmpty()) {
            object.getPersistableSupport().restore(versions.get(versions.size() - 1).state);
        }
        info.setWorkspace(null);
        info.setLock(null);
    }

    public void saveToWorkspace(RepositoryObject object) throws RepositoryException {
        object.getVersionInfo().setWorkspace(object.getPersistableSupport().snapshot());
    }

    public List<VersionInfo.Version> getHistory(RepositoryObject object) throws RepositoryException {
        return object.getVersionInfo().getVersions();
    }
}
