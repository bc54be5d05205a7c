// Stands in for the platform's connector code generation: an outbound external-system codelet
// whose connector (RAR) is shared by the codelets of one external system on one server.
package com.cyvonor.connector.codegen.common;

import com.cyvonor.codegen.framework.model.CodeGenException;
import com.cyvonor.logicalhost.repository.IntegrationServer;
import com.cyvonor.model.common.cme.CMLink;
import com.cyvonor.model.common.cme.ProcessingNode;

public interface ManageableEwayCodelet {

    CMLink getCMLink();

    String getNodeName() throws CodeGenException;

    ProcessingNode getPartnerNode();

    IntegrationServer getDeployableIntegrationServer(ProcessingNode node) throws CodeGenException;
}
