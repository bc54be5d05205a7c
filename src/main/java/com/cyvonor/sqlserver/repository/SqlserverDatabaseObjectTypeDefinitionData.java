/*
 * Declares the repository data contract for a SQL Server object type definition, combining
 * RepositoryObject and CMPartner with text properties, a top node id, external object type
 * definitions and per-locale localized info. Every method except isVersionable declares
 * RepositoryException.
 */
package com.cyvonor.sqlserver.repository;

import com.cyvonor.model.common.CMPartner;
import com.cyvonor.model.common.OTDLocalizedInfo;
import com.cyvonor.model.common.ObjectTypeDefinition;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryObject;

import java.util.Collection;
import java.util.HashMap;

public interface SqlserverDatabaseObjectTypeDefinitionData
            extends  RepositoryObject,  CMPartner
{

    /**
     * Text properties come as String set/get pairs: access, documentation, origin, serial and
     * structure; the top node id pair uses int instead.
     */
    public void setAccess(String value) throws RepositoryException;
    public String getAccess() throws RepositoryException;
    public Collection getAllExternalObjectTypeDefinitions() throws RepositoryException;
    public void setDocumentation(String value) throws RepositoryException;
    public String getDocumentation() throws RepositoryException;
    /**
     * External definitions are tested here by object, but looked up by String name in
     * getExternalObjectTypeDefinition.
     */
    public boolean isExternal (ObjectTypeDefinition otd )
        throws RepositoryException;
    public ObjectTypeDefinition getExternalObjectTypeDefinition(String name)
        throws RepositoryException;
    public Collection getExternalObjectTypeDefinitions() throws RepositoryException;
    public OTDLocalizedInfo getOTDLocalizedInfo(String locale)
        throws RepositoryException;
    public Collection getOTDLocalizedInfos() throws RepositoryException;
    public void setOrigin(String value) throws RepositoryException;
    public String getOrigin() throws RepositoryException;
    public void setSerial(String value) throws RepositoryException;
    public String getSerial() throws RepositoryException;
    public void setStructure(String value) throws RepositoryException;
    public String getStructure() throws RepositoryException;
    public void setTopNodeId(int value) throws RepositoryException;
    public int getTopNodeId() throws RepositoryException;
    public void addExternalObjectTypeDefinition (ObjectTypeDefinition otd)
        throws RepositoryException;
    /**
     * This and collectExternals take a HashMap the caller supplies rather than returning one.
     */
    public boolean checkExternal (ObjectTypeDefinition otd, HashMap externals)
        throws RepositoryException;
    public void collectExternals(HashMap externals) throws RepositoryException;
    /**
     * Created from a locale plus a definition; read back by locale alone through
     * getOTDLocalizedInfo.
     */
    public OTDLocalizedInfo createOTDLocalizedInfo( String locale,
        ObjectTypeDefinition otd)
        throws RepositoryException;
    public OTDLocalizedInfo deleteOTDLocalizedInfo(OTDLocalizedInfo info)
        throws RepositoryException;
    public ObjectTypeDefinition removeExternalObjectTypeDefinition(
                    ObjectTypeDefinition otd) throws RepositoryException;
    public boolean isVersionable(); 
    public boolean isMessageable() throws RepositoryException;
    public String getOtdMetaContainer() throws RepositoryException;
    public void setOtdMetaContainer(String value) throws RepositoryException;

}
