// Stands in for the platform's code-generation framework: a codelet that adds deployment
// profile (descriptor) entries and may be a deployed service or the entry point to one.
package com.cyvonor.codegen.framework.model;

import com.cyvonor.codegen.framework.model.util.DeploymentProfileGenerator;

public interface DeploymentProfileMgrCodelet extends Codelet {

    void preDeploymentProfileGeneration(CodeGenFileSystem fs) throws CodeGenException;

    void generateDeploymentProfile(CodeGenFileSystem fs) throws CodeGenException;

    void postDeploymentProfileGeneration(CodeGenFileSystem fs) throws CodeGenException;

    boolean isEntryPointToDeployedService();

    DeploymentProfileGenerator.MDBAttributes getEntryPointAttributes();

    boolean isDeployedService();

    DeployedServiceAttributes getDeployedServiceAttributes();

    /** The POJO class of a deployed service. */
    interface DeployedServiceAttributes {
        String getClassName();
    }

    interface ExtendedDeployedServiceAttributes extends DeployedServiceAttributes {
        boolean isStateful();
    }
}
