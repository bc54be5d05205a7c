// Stands in for the platform's code-generation framework: a plug-in's codelet factory.
package com.cyvonor.codegen.framework.model;

import com.cyvonor.deployment.repository.ProjectDeployment;
import com.cyvonor.model.common.cme.Deployable;

import java.util.Collection;

public interface CodeletFactory {

    Collection createCodelets(ProjectDeployment pd, Deployable deployable, CodeGenFramework fw)
            throws CodeGenException;
}
