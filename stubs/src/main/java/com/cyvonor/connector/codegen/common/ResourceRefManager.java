// Stands in for the platform's connector code generation: hands out one connector resource per
// external system and server; the first codelet that asks makes the RAR, later ones share it.
package com.cyvonor.connector.codegen.common;

import com.cyvonor.codegen.framework.model.CodeGenException;
import com.cyvonor.logicalhost.repository.IntegrationServer;
import com.cyvonor.model.common.cme.CMNode;
import com.cyvonor.model.common.cme.ConnectorNode;
import com.cyvonor.repository.RepositoryException;

import java.util.HashMap;
import java.util.Map;

public class ResourceRefManager {

    private final Map<String, String> jndiNames = new HashMap<>();

    public ResourceRef getResourceRef(ManageableEwayCodelet codelet) throws CodeGenException, RepositoryException {
        IntegrationServer is = codelet.getDeployableIntegrationServer(codelet.getPartnerNode());
        String key = getEnvElementName(codelet) + "@" + (is == null ? "" : is.getName());
        String jndi = jndiNames.get(key);
        if (jndi != null) {
            return new ResourceRef(jndi, true);
        }
        jndi = "jca/" + codelet.getNodeName();
        jndiNames.put(key, jndi);
        return new ResourceRef(jndi, false);
    }

    /** The environment's element for the link's external system: its external application. */
    public String getEnvElementName(ManageableEwayCodelet codelet) throws RepositoryException {
        CMNode node = codelet.getCMLink().getSourceNode() instanceof ConnectorNode
                ? codelet.getCMLink().getSourceNode() : codelet.getCMLink().getDestinationNode();
        return ((ConnectorNode) node).getConnectable().getName();
    }
}
