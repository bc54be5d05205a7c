/*
 * Keeps an object type definition's scalar attributes as named entries in the inherited
 * stored-property map, and keeps two in-memory lists: the external OTDs it references and its
 * localized infos. getAllExternalObjectTypeDefinitions walks the graph of externals through
 * collectExternals, keyed by OID, so each reached OTD appears once and cycles end. The getters of
 * both lists return the lists themselves, so a caller that changes a returned collection changes
 * this object.
 */
package com.cyvonor.sqlserver.repository.impl;

import com.cyvonor.model.common.OTDLocalizedInfo;
import com.cyvonor.model.common.ObjectTypeDefinition;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.sqlserver.repository.SqlserverDatabaseObjectTypeDefinitionData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * An OTD project element: its stored attributes (access, documentation, origin, serial,
 * structure, top node id, OTD container), localized infos by locale and the external OTDs it uses.
 */
public abstract class ObjectTypeDefinitionImpl extends SqlserverDatabaseProjectElementImpl
        implements ObjectTypeDefinition, SqlserverDatabaseObjectTypeDefinitionData {

    /**
     * Kept free of duplicates by the contains check in addExternalObjectTypeDefinition, which
     * compares with equals.
     */
    private final List<ObjectTypeDefinition> externals = new ArrayList<>();
    /**
     * Not checked for duplicate locales: two createOTDLocalizedInfo calls with one locale add two
     * entries, and getOTDLocalizedInfo then finds only the first.
     */
    private final List<OTDLocalizedInfo> localizedInfos = new ArrayList<>();

    /**
     * The no-argument constructor leaves the name unset, so getName returns null until setName is
     * called.
     */
    public ObjectTypeDefinitionImpl() {
    }

    public ObjectTypeDefinitionImpl(String name) throws RepositoryException {
        super(name);
    }

    /**
     * Each accessor pair uses one key of the stored-property map, so these values are versioned
     * with the object. The getters return null for a key never set, and their String cast fails if
     * another type was stored under that key.
     */
    public void setAccess(String value) throws RepositoryException { setPartOfProperty("access", value); }
    public String getAccess() throws RepositoryException { return (String) getPartOfProperty("access"); }
    public void setDocumentation(String value) throws RepositoryException { setPartOfProperty("documentation", value); }
    public String getDocumentation() throws RepositoryException { return (String) getPartOfProperty("documentation"); }
    public void setOrigin(String value) throws RepositoryException { setPartOfProperty("origin", value); }
    public String getOrigin() throws RepositoryException { return (String) getPartOfProperty("origin"); }
    public void setSerial(String value) throws RepositoryException { setPartOfProperty("serial", value); }
    public String getSerial() throws RepositoryException { return (String) getPartOfProperty("serial"); }
    public void setStructure(String value) throws RepositoryException { setPartOfProperty("structure", value); }
    public String getStructure() throws RepositoryException { return (String) getPartOfProperty("structure"); }
    public String getOtdMetaContainer() throws RepositoryException { return (String) getPartOfProperty("otdMetaContainer"); }
    public void setOtdMetaContainer(String value) throws RepositoryException { setPartOfProperty("otdMetaContainer", value); }

    /**
     * Stored boxed so that the Integer cast in getTopNodeId matches.
     */
    public void setTopNodeId(int value) throws RepositoryException { setPartOfProperty("topNodeId", Integer.valueOf(value)); }

    public int getTopNodeId() throws RepositoryException {
        Integer id = (Integer) getPartOfProperty("topNodeId");
        // An unset id reads as 0, so a stored 0 cannot be told apart from one never set.
        return id == null ? 0 : id.intValue();
    }

    public Collection getExternalObjectTypeDefinitions() throws RepositoryException { return externals; }

    /**
     * Adding an OTD already present (by equals) changes nothing.
     */
    public void addExternalObjectTypeDefinition(ObjectTypeDefinition otd) throws RepositoryException {
        if (!externals.contains(otd)) {
            externals.add(otd);
        }
    }

    /**
     * Returns the argument only when an equal element was removed, otherwise null; only the first
     * equal element goes.
     */
    public ObjectTypeDefinition removeExternalObjectTypeDefinition(ObjectTypeDefinition otd) throws RepositoryException {
        return externals.remove(otd) ? otd : null;
    }

    public boolean isExternal(ObjectTypeDefinition otd) throws RepositoryException {
        return externals.contains(otd);
    }

    /**
     * Linear scan of the direct externals only; the first whose name equals the argument wins, and
     * null means none.
     */
    public ObjectTypeDefinition getExternalObjectTypeDefinition(String name) throws RepositoryException {
        for (ObjectTypeDefinition otd : externals) {
            if (otd.getName().equals(name)) {
                return otd;
            }
        }
        return null;
    }

    /** The external OTDs, and theirs in turn. */
    public Collection getAllExternalObjectTypeDefinitions() throws RepositoryException {
        // Keyed by OID, so an OTD reached along several paths is kept once.
        HashMap all = new HashMap();
        collectExternals(all);
        return all.values();
    }

    /** Adds the external OTDs reached from this one (by OID) to the map. */
    public void collectExternals(HashMap map) throws RepositoryException {
        // The containsKey check before put stops the recursion on cycles: with A using B and B
        // using A, A.collectExternals adds B, B's call adds A, and A's second call finds B already
        // present, so the result holds both A and B.
        for (ObjectTypeDefinition otd : externals) {
            if (!map.containsKey(otd.getOID())) {
                map.put(otd.getOID(), otd);
                // Externals not implementing the data interface are added, but their own externals
                // are not followed.
                if (otd instanceof SqlserverDatabaseObjectTypeDefinitionData) {
                    ((SqlserverDatabaseObjectTypeDefinitionData) otd).collectExternals(map);
                }
            }
        }
    }

    /** True when the OTD is in the map of externals (by OID). */
    public boolean checkExternal(ObjectTypeDefinition otd, HashMap map) throws RepositoryException {
        // Looks only at the given map, for example one filled by collectExternals, not at this
        // object's list.
        return map.containsKey(otd.getOID());
    }

    public Collection getOTDLocalizedInfos() throws RepositoryException { return localizedInfos; }

    /**
     * Returns the first info whose locale equals the argument, or null when none does.
     */
    public OTDLocalizedInfo getOTDLocalizedInfo(String locale) throws RepositoryException {
        for (OTDLocalizedInfo info : localizedInfos) {
            if (info.getLocale().equals(locale)) {
                return info;
            }
        }
        return null;
    }

    public OTDLocalizedInfo createOTDLocalizedInfo(String locale, ObjectTypeDefinition otd) throws RepositoryException {
        // Appends a new info, which also becomes the return value, without checking for an
        // existing one of that locale.
        OTDLocalizedInfo info = new OTDLocalizedInfo(locale, otd);
        localizedInfos.add(info);
        return info;
    }

    public OTDLocalizedInfo deleteOTDLocalizedInfo(OTDLocalizedInfo info) throws RepositoryException {
        // Same contract as removeExternalObjectTypeDefinition: the argument when it was present,
        // null otherwise.
        return localizedInfos.remove(info) ? info : null;
    }
}
