/* Stand-in for the platform's object type definition (OTD) project element. */
package com.cyvonor.model.common;

import com.cyvonor.repository.RepositoryException;

public interface ObjectTypeDefinition extends ProjectElement {

    /** Id of the OTD's top tree in its grove. */
    int getTopNodeId() throws RepositoryException;

    void setTopNodeId(int value) throws RepositoryException;
}
