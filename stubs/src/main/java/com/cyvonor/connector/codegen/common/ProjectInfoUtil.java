// Stands in for the platform's connector code generation: the project information an external
// system's connector gets (project, deployment, environment, partner node, logical host, external
// system), as a configuration.
package com.cyvonor.connector.codegen.common;

import com.cyvonor.configuration.Configuration;
import com.cyvonor.configuration.IConfiguration;
import com.cyvonor.deployment.repository.ProjectDeployment;
import com.cyvonor.logicalhost.repository.IntegrationServer;
import com.cyvonor.model.common.cme.ProcessingNode;
import com.cyvonor.repository.RepositoryException;

public class ProjectInfoUtil {

    private final Configuration info = new Configuration();

    public ProjectInfoUtil(ProjectDeployment pd, ProcessingNode node) throws RepositoryException {
        info.set("ProjectInfo/ProjectName", pd.getParentProject().getName());
        info.set("ProjectInfo/DeploymentName", pd.getName());
        info.set("ProjectInfo/EnvironmentName", pd.getEnvironment().getName());
        info.set("ProjectInfo/ProcessingNodeName", node.getName());
        Object is = pd.getDeployedElement(node, pd.getEnvironment());
        info.set("ProjectInfo/LogicalHostName",
                is instanceof IntegrationServer ? ((IntegrationServer) is).getParentLogicalHost().getName() : "");
        info.set("ProjectInfo/ExternalName", "");
        info.setTemplateAsString(info.getAsString());
    }

    public void setExternalName(String name) {
        info.set("ProjectInfo/ExternalName", name);
    }

    public IConfiguration getProjectInfo() {
        return info;
    }
}
