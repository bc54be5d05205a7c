// Stands in for the platform's code-generation framework: what it hands to codelet factories
// and codelets for one project deployment.
package com.cyvonor.codegen.framework.model;

import com.cyvonor.codegen.framework.model.util.AntTasksWrapper;
import com.cyvonor.codegen.framework.model.util.DeploymentProfileGenerator;
import com.cyvonor.codegen.framework.model.util.VelocityHelper;
import com.cyvonor.codegen.framework.runtime.DeployedElementName;
import com.cyvonor.deployment.repository.ProjectDeployment;
import com.cyvonor.model.common.cme.Deployable;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;

import java.io.File;

public interface CodeGenFramework {

    ErrorBundle createErrorBundle();

    ErrorEntry createErrorEntry(Object connectivityMap, Deployable deployable, String message);

    ResourceBundleUtil createResourceBundleUtil();

    CodeGenHelper createCodeGenHelper();

    DeployedElementName getDeployedElementName(Deployable deployable) throws CodeGenException;

    Repository getRepository();

    ClassLoader getSystemClassLoader();

    Object getProperty(String key);

    void setProperty(String key, Object value);

    File getCachedJar(String className);

    void addJarInCache(String className, File jar);

    VelocityHelper createVelocityHelper() throws CodeGenException;

    AntTasksWrapper createAntTasksWrapper() throws CodeGenException;

    DeploymentProfileGenerator createDeploymentProfileHelper() throws CodeGenException;

    void registerTransaction(XAAObject xaa) throws RepositoryException;

    boolean canUseForLocalTransaction(XAAObject xaa);

    void setPOJOClass(String ejbName, String className) throws CodeGenException;

    String getEarFileName(ProjectDeployment pd);
}
