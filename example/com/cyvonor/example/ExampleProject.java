package com.cyvonor.example;

import com.cyvonor.guirepositorymanager.GUIRepositoryManager;
import com.cyvonor.model.common.Project;
import com.cyvonor.repository.Repository;

/**
 * The example's in-memory repository (the IDE's connected repository, user "Administrator") and
 * its one project, "Project1", in which the example's OTDs are stored.
 */
public class ExampleProject {

    private static Repository repository;
    private static Project project;

    public static synchronized Repository getRepository() {
        if (repository == null) {
            repository = new Repository("Administrator");
            GUIRepositoryManager.setActiveRepository(repository);
            project = repository.createProject("Project1");
        }
        return repository;
    }

    public static synchronized Project getProject() {
        getRepository();
        return project;
    }
}
