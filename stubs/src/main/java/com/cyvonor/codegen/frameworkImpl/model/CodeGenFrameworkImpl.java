// Stands in for the platform's code-generation framework: what it hands to plug-ins for one
// project deployment, and its run over the deployment's links: validate each, create the
// codelets, then (codelet by codelet, step by step) file generation, validation and deployment
// profile generation; entry points and deployed services are recorded with the profile entries.
package com.cyvonor.codegen.frameworkImpl.model;

import com.cyvonor.codegen.framework.model.CodeGenException;
import com.cyvonor.codegen.framework.model.CodeGenFramework;
import com.cyvonor.codegen.framework.model.CodeGenHelper;
import com.cyvonor.codegen.framework.model.Codelet;
import com.cyvonor.codegen.framework.model.CodeletFactory;
import com.cyvonor.codegen.framework.model.DeploymentProfileMgrCodelet;
import com.cyvonor.codegen.framework.model.ErrorBundle;
import com.cyvonor.codegen.framework.model.ErrorEntry;
import com.cyvonor.codegen.framework.model.FileGeneratorCodelet;
import com.cyvonor.codegen.framework.model.ResourceBundleUtil;
import com.cyvonor.codegen.framework.model.ValidationCodelet;
import com.cyvonor.codegen.framework.model.Validator;
import com.cyvonor.codegen.framework.model.XAAObject;
import com.cyvonor.codegen.framework.model.util.AntTasksWrapper;
import com.cyvonor.codegen.framework.model.util.DeploymentProfileGenerator;
import com.cyvonor.codegen.framework.model.util.VelocityHelper;
import com.cyvonor.codegen.framework.runtime.DeployedElementName;
import com.cyvonor.codegen.frameworkImpl.model.util.CodeGenHelperImpl;
import com.cyvonor.deployment.repository.ProjectDeployment;
import com.cyvonor.model.common.cme.CMLink;
import com.cyvonor.model.common.cme.Deployable;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CodeGenFrameworkImpl implements CodeGenFramework {

    private final Repository repository;
    private final ProjectDeployment pd;
    private final CodeGenFileSystemImpl fs;
    private final Map<String, Object> properties = new HashMap<>();
    private final Map<String, File> jarCache = new HashMap<>();
    private final List<XAAObject> transactions = new ArrayList<>();
    private final DeploymentProfileGenerator profile = new DeploymentProfileGenerator();
    private final List<ErrorEntry> errors = new ArrayList<>();

    public CodeGenFrameworkImpl(Repository repository, ProjectDeployment pd, File dir) {
        this.repository = repository;
        this.pd = pd;
        this.fs = new CodeGenFileSystemImpl(dir);
    }

    public CodeGenFileSystemImpl getFileSystem() {
        return fs;
    }

    public List<ErrorEntry> getErrors() {
        return errors;
    }

    public List<String> getProfileEntries() {
        return profile.getEntries();
    }

    /** Runs the factory over the links; stops after validation when it reports errors. */
    public List<Codelet> deploy(Object factory, Collection<? extends Deployable> deployables) throws CodeGenException {
        List<Codelet> codelets = new ArrayList<>();
        for (Deployable d : deployables) {
            if (factory instanceof Validator) {
                errors.addAll(((Validator) factory).validate(this, pd, d).getErrors());
            }
        }
        if (!errors.isEmpty()) {
            return codelets;
        }
        for (Deployable d : deployables) {
            codelets.addAll(((CodeletFactory) factory).createCodelets(pd, d, this));
        }
        for (Codelet c : codelets) {
            if (c instanceof ValidationCodelet) {
                errors.addAll(((ValidationCodelet) c).validate().getErrors());
            }
        }
        if (!errors.isEmpty()) {
            return codelets;
        }
        for (int step = 0; step < 3; step++) {
            for (Codelet c : codelets) {
                if (c instanceof FileGeneratorCodelet) {
                    FileGeneratorCodelet f = (FileGeneratorCodelet) c;
                    if (step == 0) {
                        f.preFileGeneration(fs);
                    } else if (step == 1) {
                        f.generateFiles(fs);
                    } else {
                        f.postFileGeneration(fs);
                    }
                }
            }
        }
        for (int step = 0; step < 3; step++) {
            for (Codelet c : codelets) {
                if (c instanceof DeploymentProfileMgrCodelet) {
                    DeploymentProfileMgrCodelet m = (DeploymentProfileMgrCodelet) c;
                    if (step == 0) {
                        m.preDeploymentProfileGeneration(fs);
                    } else if (step == 1) {
                        m.generateDeploymentProfile(fs);
                    } else {
                        m.postDeploymentProfileGeneration(fs);
                    }
                }
            }
        }
        for (Codelet c : codelets) {
            if (c instanceof DeploymentProfileMgrCodelet) {
                DeploymentProfileMgrCodelet m = (DeploymentProfileMgrCodelet) c;
                if (m.isEntryPointToDeployedService()) {
                    DeploymentProfileGenerator.InboundConnectorMDBAttributes a =
                            (DeploymentProfileGenerator.InboundConnectorMDBAttributes) m.getEntryPointAttributes();
                    profile.getEntries().add(a.getEjbName() + " message-driven " + a.getEjbClass() + " " + a.getLocalJndiName() + " "
                            + a.getMessagingType() + " " + a.getResourceAdapterMid() + " " + a.getTransactionAttribute());
                }
                if (m.isDeployedService()) {
                    DeploymentProfileMgrCodelet.DeployedServiceAttributes a = m.getDeployedServiceAttributes();
                    profile.getEntries().add(c.getName().getLocalPart() + " service " + a.getClassName()
                            + (a instanceof DeploymentProfileMgrCodelet.ExtendedDeployedServiceAttributes
                            && ((DeploymentProfileMgrCodelet.ExtendedDeployedServiceAttributes) a).isStateful() ? " stateful" : ""));
                }
            }
        }
        return codelets;
    }

    public ErrorBundle createErrorBundle() {
        return new ErrorBundle();
    }

    public ErrorEntry createErrorEntry(Object connectivityMap, Deployable deployable, String message) {
        return new ErrorEntry(connectivityMap, deployable, message);
    }

    public ResourceBundleUtil createResourceBundleUtil() {
        return new ResourceBundleUtil(getSystemClassLoader());
    }

    public CodeGenHelper createCodeGenHelper() {
        return new CodeGenHelperImpl();
    }

    public DeployedElementName getDeployedElementName(Deployable deployable) throws CodeGenException {
        String ns = deployable instanceof CMLink ? ((CMLink) deployable).getParentConnectivityMap().getName()
                : pd.getParentProject().getName();
        try {
            return new DeployedElementName(ns, deployable.getName());
        } catch (RepositoryException e) {
            throw new CodeGenException(e);
        }
    }

    public Repository getRepository() {
        return repository;
    }

    public ClassLoader getSystemClassLoader() {
        return getClass().getClassLoader();
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    public File getCachedJar(String className) {
        return jarCache.get(className);
    }

    public void addJarInCache(String className, File jar) {
        jarCache.put(className, jar);
    }

    public VelocityHelper createVelocityHelper() {
        return new VelocityHelper();
    }

    public AntTasksWrapper createAntTasksWrapper() {
        return new AntTasksWrapper();
    }

    public DeploymentProfileGenerator createDeploymentProfileHelper() {
        return profile;
    }

    public void registerTransaction(XAAObject xaa) {
        transactions.add(xaa);
    }

    /** Local when no other resource of the same processing node takes part in transactions. */
    public boolean canUseForLocalTransaction(XAAObject xaa) {
        for (XAAObject other : transactions) {
            if (other != xaa && other.getProcessingNode() == xaa.getProcessingNode() && other.getTransactionType() != 0) {
                return false;
            }
        }
        return true;
    }

    public void setPOJOClass(String ejbName, String className) {
        profile.getEntries().add(ejbName + " pojo-class " + className);
    }

    public String getEarFileName(ProjectDeployment pd) {
        return pd.getName() + ".ear";
    }
}
