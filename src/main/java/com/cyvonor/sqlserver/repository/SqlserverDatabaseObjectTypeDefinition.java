package com.cyvonor.sqlserver.repository;

import com.cyvonor.bpms.common.integration.model.wsdlproducer.WSDLProducer;
import com.cyvonor.connector.repository.EwayObjectTypeDefinition;
import com.cyvonor.model.common.cme.PortType;
import com.cyvonor.model.database.DatabaseModel;
import com.cyvonor.repository.RepositoryException;

import java.util.ArrayList;

/**
 * SqlserverDatabaseObjectTypeDefinition is used to store OTD's.
 *
 */
public interface SqlserverDatabaseObjectTypeDefinition extends EwayObjectTypeDefinition,
        PortType, DatabaseModel, WSDLProducer {

    /**
     * Interface fields are implicitly public static final, so these modifiers add nothing. Of the
     * methods below, only getListenerPortType declares RepositoryException, so only callers of it
     * need to handle that exception.
     */
    static final String RCS_ID = "$Id: SqlserverDatabaseObjectTypeDefinition.java,v 1.6 2006/01/24 03:19:10 rsmith Exp $";

    /**
     * Project element type
     */
    static final String PROJECT_ELEMENT_TYPE = "otd.SqlserverDatabaseObjectTypeDefinition";

    /**
     * Gets the array list of prepared statements contained in the otd.
     * @return ArrayList of prepared statements
     */
    public ArrayList getPreparedStmts();

    /**
     * Gets the namespace for this wsdl schema.
     * @return namespace (String)
     */
    public String getNamespace();

    /**
     * Gets the listenerPortType.
     * @return String
     */
    public String getListenerPortType() throws RepositoryException;

    /**
     * Clear any internal state this object might be holding.
     */
    public void clearInternalState();
}
