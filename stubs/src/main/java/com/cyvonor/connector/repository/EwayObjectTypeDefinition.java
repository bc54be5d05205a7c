/* Stand-in for the platform's adapter ("eWay") OTD: an OTD of an adapter module, with its static WSDL. */
package com.cyvonor.connector.repository;

import com.cyvonor.model.common.ObjectTypeDefinition;
import com.cyvonor.repository.RepositoryException;

public interface EwayObjectTypeDefinition extends ObjectTypeDefinition {

    String getModuleName();

    void setModuleName(String moduleName);

    String getStaticWSDL() throws RepositoryException;

    void setStaticWSDL(String wsdl) throws RepositoryException;

    boolean hasDefaultPartner();

    String getIconURL() throws RepositoryException;

    boolean isMessageable() throws RepositoryException;
}
