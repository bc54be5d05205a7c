// Stands in for the platform's code-generation framework: builds the management (MBean) object
// name of an external system instance in a deployment.
package com.cyvonor.codegen.framework.model;

import com.cyvonor.codegen.framework.runtime.DeployedElementName;
import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.cme.Deployable;
import com.cyvonor.repository.RepositoryException;

public class ObjectNameGenerator {

    private static final ObjectNameGenerator INSTANCE = new ObjectNameGenerator();

    public static ObjectNameGenerator getInstance() {
        return INSTANCE;
    }

    public String getObjectName(Project project, CodeGenFramework fw, Deployable deployable)
            throws RepositoryException, CodeGenException {
        return getObjectName(project, fw, deployable, null);
    }

    public String getObjectName(Project project, CodeGenFramework fw, Deployable deployable,
            String envElementName) throws RepositoryException, CodeGenException {
        DeployedElementName name = fw.getDeployedElementName(deployable);
        return "JaldeLor:type=eWay,project=" + project.getName() + ",name=" + name.getNamespace()
                + "_" + name.getLocalPart() + (envElementName == null ? "" : ",env=" + envElementName);
    }
}
