/*
 * Stand-in for the platform repository, kept in memory: its projects, the user working on it, the
 * APIs it gives by id ("EInsightManager/SBYN200", "ModuleManager/SBYN900"), its version manager
 * and file manager. It is the create/update/delete tracker of its objects and gives them ids.
 */
package com.cyvonor.repository;

import com.cyvonor.bpms.common.repository.EInsightManager;
import com.cyvonor.model.common.ModuleManager;
import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.repository.file.FileManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Repository implements CUDTracker {

    private final String userName;
    private final List<Project> projects = new ArrayList<>();
    private final Map<String, API> apis = new HashMap<>();
    private final VersionManager versionManager = new VersionManager(this);
    private final FileManager fileManager = new FileManager();
    private final List<RepositoryObject> created = new ArrayList<>();
    private int nextOID = 1;

    public Repository(String userName) {
        this.userName = userName;
        apis.put("EInsightManager/SBYN200", new EInsightManager());
        apis.put("ModuleManager/SBYN900", new ModuleManager());
    }

    public String getUserName() { return userName; }

    public API getAPI(String id) throws RepositoryException {
        API api = apis.get(id);
        if (api == null) {
            throw new RepositoryException("no API " + id);
        }
        return api;
    }

    public VersionManager getVersionManager() { return versionManager; }

    public FileManager getUserFileManager() throws RepositoryException { return fileManager; }

    public synchronized String newOID() { return "OID" + nextOID++; }

    public void objectCreated(RepositoryObject object) { created.add(object); }

    public Project createProject(String name) {
        Project p = new Project(name, this);
        projects.add(p);
        return p;
    }

    public List<Project> getProjects() { return projects; }

    /** The project at a path of project names ("A/B"), or null. */
    public Project findProject(String path) throws RepositoryException {
        String[] names = path.split("/");
        Project found = null;
        for (Project p : projects) {
            if (p.getName().equals(names[0])) {
                found = p;
            }
        }
        for (int i = 1; found != null && i < names.length; i++) {
            ProjectElement pe = found.getProjectElement(names[i]);
            found = pe instanceof Project ? (Project) pe : null;
        }
        return found;
    }
}
