/*
 * Static helpers that resolve an object type definition to its OTD metadata container and then
 * pick one top-level OtdWood out of that container. getOtdMetaContainer builds a path from the
 * definition's parent project and name and asks an OtdContext to look that path up. The OtdContext
 * is obtained for the connected repository and the current thread's context class loader. Context
 * and repository failures are rethrown as JavaModelException. getOtdWood scans the container's top
 * trees for the wood whose id matches, and the int overload turns the id into its decimal string
 * first.
 */
package com.cyvonor.sqlserver.wizard.node;

import com.cyvonor.editor.javamodel.exceptions.JavaModelException;
import com.cyvonor.egate.gui.projectexplorer.ProjectTree;
import com.cyvonor.model.common.ObjectTypeDefinition;
import com.cyvonor.model.common.Project;
import com.cyvonor.otd.forest.OtdContext;
import com.cyvonor.otd.forest.OtdContextException;
import com.cyvonor.otd.forest.OtdMetaContainer;
import com.cyvonor.otd.forest.OtdWood;
import com.cyvonor.otd.forest.OtdWoodList;
import com.cyvonor.otd.forest.provider.OtdCommonModule;
import com.cyvonor.otdwizard.common.Utils;
import com.cyvonor.repository.RepositoryException;

import java.util.Iterator;

public class OTDUtil {
    /**
     * The private constructor keeps the class from being instantiated, since every member is
     * static.
     */
    private OTDUtil(){
        
    }
    public static OtdMetaContainer getOtdMetaContainer(ObjectTypeDefinition objectTypeDefinition) 
    throws JavaModelException, Exception{
        try {
            Project project = objectTypeDefinition.getParentProject();
            // A fresh context is fetched on each call, so nothing is held between calls.
            OtdContext context = OtdCommonModule.getOtdContext(ProjectTree.getConnectRepository(), Thread.currentThread().getContextClassLoader());
            String path = Utils.getPathFromProject(project, objectTypeDefinition.getName());
            return context.lookUpOtd(path);
        }
        catch (OtdContextException ex) {
            throw new JavaModelException("Error getting OtdMetaContainer", ex);
        }
        catch (RepositoryException ex) {
            throw new JavaModelException("Error getting OtdMetaContainer", ex);
        }
    }

    public static OtdWood  getOtdWood(String topNodeId, OtdMetaContainer container) throws JavaModelException{
        try {

            OtdWoodList list = container.getTopTrees();
            if (list == null){
                throw new JavaModelException("OtdWoodList is null");
            }
            Iterator iter = list.iterator();
            OtdWood wood = null;
            // This is a linear search in list order, so when ids are duplicated the earliest
            // matching wood wins.
            while (iter.hasNext()){
                wood = (OtdWood) iter.next();
                if (topNodeId.equals ( wood.getId())){
                    return wood;
                }
            }

            // Execution reaches this point when no top tree matched, including when the list is
            // empty.
            throw new JavaModelException("Unable to find the correct OtdWood");

        }
        catch (NumberFormatException ex){
            throw new JavaModelException("Unable to parse topNodeId " + topNodeId, ex);
        }

    }

    public static OtdWood  getOtdWood(int topNodeId, OtdMetaContainer container) throws JavaModelException{
        // For example, 7 becomes "7", which must equal the wood's id string exactly, so an id
        // stored as "07" would not match.
        return getOtdWood(String.valueOf(topNodeId), container);

    }
}
