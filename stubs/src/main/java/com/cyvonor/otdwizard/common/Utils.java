/* Stand-in for the platform's OTD wizard helper: the path of an element in a project, "A/B/name". */
package com.cyvonor.otdwizard.common;

import com.cyvonor.model.common.Project;
import com.cyvonor.repository.RepositoryException;

public class Utils {

    public static String getPathFromProject(Project project, String name) throws RepositoryException {
        StringBuilder path = new StringBuilder(name);
        for (Project p = project; p != null; p = p.getParentProject()) {
            path.insert(0, p.getName() + "/");
        }
        return path.toString();
    }
}
