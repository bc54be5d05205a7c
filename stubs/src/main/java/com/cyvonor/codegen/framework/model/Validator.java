// Stands in for the platform's code-generation framework: validates a deployable before codegen.
package com.cyvonor.codegen.framework.model;

import com.cyvonor.deployment.repository.ProjectDeployment;
import com.cyvonor.model.common.cme.Deployable;

public interface Validator {

    ErrorBundle validate(CodeGenFramework fw, ProjectDeployment pd, Deployable deployable);
}
