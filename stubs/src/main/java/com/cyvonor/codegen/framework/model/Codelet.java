// Stands in for the platform's code-generation framework: what every codelet answers.
package com.cyvonor.codegen.framework.model;

import com.cyvonor.codegen.framework.runtime.DeployedElementName;
import com.cyvonor.model.common.cme.Deployable;

public interface Codelet {

    DeployedElementName getName();

    Deployable getOwner();
}
