/*
 * Stand-in for the platform's OTD context: creates OTD containers, binds them under a project path
 * ("Project/SubProject/otdName") in the repository, and looks them up again. Binding creates the
 * project element for the OTD (the class registered for the container's OTD type) in that
 * project, and records the top tree's id on it.
 */
package com.cyvonor.otd.forest;

import com.cyvonor.model.common.ObjectTypeDefinition;
import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.repository.Repository;

import java.util.HashMap;
import java.util.Map;

public class OtdContext {

    /** Project element class for each OTD type (the plug-in's registration). */
    private static final Map<String, String> ELEMENT_TYPES = Map.of(
            "com.cyvonor.sqlserver.codegen.DBOtdGenerator",
            "com.cyvonor.sqlserver.repository.impl.SqlserverDatabaseObjectTypeDefinitionImpl");

    private final Repository repository;
    private final ClassLoader loader;
    private final Map<String, OtdMetaContainer> bound = new HashMap<>();

    public OtdContext(Repository repository, ClassLoader loader) {
        this.repository = repository;
        this.loader = loader;
    }

    public OtdMetaContainer createOtd(String name, String type) {
        return new OtdMetaContainer(name, type);
    }

    public void bindOtd(OtdMetaContainer container, String path) throws OtdContextException {
        int slash = path.lastIndexOf('/');
        if (slash <= 0) {
            throw new OtdContextException("no project in path " + path);
        }
        String name = path.substring(slash + 1);
        try {
            Project project = repository.findProject(path.substring(0, slash));
            if (project == null) {
                throw new OtdContextException("no project for path " + path);
            }
            ProjectElement pe = project.getProjectElement(name);
            if (pe == null) {
                String cls = ELEMENT_TYPES.get(container.getOtdType());
                if (cls == null) {
                    throw new OtdContextException("unknown OTD type " + container.getOtdType());
                }
                ClassLoader cl = loader != null ? loader : getClass().getClassLoader();
                pe = (ProjectElement) Class.forName(cls, true, cl).getConstructor(String.class).newInstance(name);
                pe.setParentProject(project);
                project.addProjectElement(pe);
            }
            OtdWoodList trees = container.getTopTrees();
            if (pe instanceof ObjectTypeDefinition && trees != null && !trees.isEmpty()) {
                ((ObjectTypeDefinition) pe).setTopNodeId(Integer.parseInt(trees.get(0).getId()));
            }
        } catch (OtdContextException e) {
            throw e;
        } catch (Exception e) {
            OtdContextException oce = new OtdContextException("cannot bind OTD at " + path + ": " + e);
            oce.initCause(e);
            throw oce;
        }
        bound.put(path, container);
    }

    public OtdMetaContainer lookUpOtd(String path) throws OtdContextException {
        OtdMetaContainer c = bound.get(path);
        if (c == null) {
            throw new OtdContextException("no OTD at " + path);
        }
        return c;
    }

    /** Same as lookUpOtd(path); the flag asks for a fresh read, and this context keeps only live containers. */
    public OtdMetaContainer lookUpOtd(String path, boolean refresh) throws OtdContextException {
        return lookUpOtd(path);
    }
}
