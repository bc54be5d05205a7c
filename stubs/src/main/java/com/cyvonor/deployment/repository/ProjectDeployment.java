// Stands in for the platform's deployment model: a project's deployment profile, the environment
// it deploys to and where each processing node is deployed.
package com.cyvonor.deployment.repository;

import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.cme.ProcessingNode;
import com.cyvonor.repository.RepositoryException;

import java.util.HashMap;
import java.util.Map;

public class ProjectDeployment {

    private final Project project;
    private final String name;
    private final Environment environment;
    private final Map<ProcessingNode, Object> deployed = new HashMap<>();

    public ProjectDeployment(Project project, String name, Environment environment) {
        this.project = project;
        this.name = name;
        this.environment = environment;
    }

    public Project getParentProject() {
        return project;
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public void deploy(ProcessingNode node, Object element) {
        deployed.put(node, element);
    }

    /** Where the node is deployed in the environment; null when it is not. */
    public Object getDeployedElement(ProcessingNode node, Environment env) throws RepositoryException {
        return env == environment ? deployed.get(node) : null;
    }
}
