/*
 * Holds a repository object's state in two maps, stored properties (the name among them) and
 * reference properties, together with its OID, owner OID, version info and change tracker. getOID
 * returns null until initializeOID assigns one. Locking is judged by comparing the version info's
 * lock holder with the user name of the tracker, when that tracker is a Repository.
 */
package com.cyvonor.sqlserver.repository.impl;

import com.cyvonor.repository.CUDTracker;
import com.cyvonor.repository.PersistableSupport;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryObject;
import com.cyvonor.repository.VersionInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Base of the SQL Server repository objects. Its stored ("part of") properties, the name among
 * them, are what a version keeps; reference properties (such as the owner) point to other
 * repository objects and are not versioned.
 */
public abstract class SqlserverDatabaseObjectImpl implements RepositoryObject {

    /**
     * Key of the name in the stored-property map, so setPartOfProperty("Name", x) also changes
     * what getName returns.
     */
    private static final String NAME = "Name";

    private final Map<String, Object> properties = new HashMap<>();
    private final Map<String, Object> references = new HashMap<>();
    private final VersionInfo versionInfo = new VersionInfo();
    /**
     * Built over the stored-property map itself; field initializers run in textual order, so
     * properties is already set when it is passed here.
     */
    private final PersistableSupport persistableSupport = new PersistableSupport(properties);
    private String oid;
    private String ownerOID;
    private CUDTracker cudTracker;

    public void initializeOID() throws RepositoryException {
        // Each call draws a new random UUID, so calling it again replaces the OID that maps keyed
        // by OID, such as the one in collectExternals, rely on.
        oid = UUID.randomUUID().toString();
    }

    public String getOID() throws RepositoryException { return oid; }

    public String getName() throws RepositoryException { return (String) properties.get(NAME); }

    public void setName(String name) throws RepositoryException { properties.put(NAME, name); }

    public Object getPartOfProperty(String name) throws RepositoryException { return properties.get(name); }

    public void setPartOfProperty(String name, Object value) throws RepositoryException { properties.put(name, value); }

    public Object getReferenceProperty(String name) throws RepositoryException { return references.get(name); }

    public void setReferenceProperty(String name, Object value) throws RepositoryException { references.put(name, value); }

    public CUDTracker getCUDTracker() { return cudTracker; }

    public void setCUDTracker(CUDTracker tracker) { cudTracker = tracker; }

    public String getOwnerOID() { return ownerOID; }

    /**
     * Kept in its own field, not in the reference map.
     */
    public void setOwnerOID(String oid) throws RepositoryException { ownerOID = oid; }

    /** True when the repository's user holds the lock. */
    public boolean isLocked() throws RepositoryException {
        // False when the tracker is not a Repository or there is no lock; otherwise true only if
        // the lock string equals that repository's user name, so a lock held under another user
        // name gives false.
        return cudTracker instanceof Repository && versionInfo.getLock() != null
                && versionInfo.getLock().equals(((Repository) cudTracker).getUserName());
    }

    public VersionInfo getVersionInfo() throws RepositoryException { return versionInfo; }

    public PersistableSupport getPersistableSupport() throws RepositoryException { return persistableSupport; }
}
