/*
 * Stand-in for the platform's project: a named project element holding project elements (and
 * sub-projects) by name, in a repository that tracks its objects.
 */
package com.cyvonor.model.common;

import com.cyvonor.repository.CUDTracker;
import com.cyvonor.repository.PersistableSupport;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.VersionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Project implements ProjectElement {

    private final String name;
    private final String oid;
    private final Repository repository;
    private Project parent;
    private final List<ProjectElement> elements = new ArrayList<>();
    private final VersionInfo versionInfo = new VersionInfo();
    private final PersistableSupport persistable = new PersistableSupport(new HashMap<>());

    public Project(String name, Repository repository) {
        this.name = name;
        this.repository = repository;
        this.oid = repository.newOID();
    }

    public String getName() { return name; }

    public String getOID() { return oid; }

    public boolean isLocked() { return repository.getUserName().equals(versionInfo.getLock()); }

    public VersionInfo getVersionInfo() { return versionInfo; }

    public PersistableSupport getPersistableSupport() throws RepositoryException { return persistable; }

    public Project getParentProject() { return parent; }

    public void setParentProject(Project project) { this.parent = project; }

    public String getProjectElementType() { return "Project"; }

    public CUDTracker getCUDTracker() { return repository; }

    /** A new sub-project of this project. */
    public Project createProject(String name) {
        Project p = new Project(name, repository);
        p.setParentProject(this);
        elements.add(p);
        return p;
    }

    public ProjectElement getProjectElement(String elementName) throws RepositoryException {
        for (ProjectElement pe : elements) {
            if (pe.getName().equals(elementName)) {
                return pe;
            }
        }
        return null;
    }

    public List<ProjectElement> getProjectElements() { return elements; }

    public void addProjectElement(ProjectElement pe) {
        if (!elements.contains(pe)) {
            elements.add(pe);
        }
    }

    public void removeProjectElement(ProjectElement pe) { elements.remove(pe); }

    public void deleteProjectElement(ProjectElement pe) throws RepositoryException {
        if (pe.getVersionInfo().getLock() != null && !pe.isLocked()) {
            throw new RepositoryException(pe.getName() + " is checked out by " + pe.getVersionInfo().getLock());
        }
        elements.remove(pe);
    }
}
