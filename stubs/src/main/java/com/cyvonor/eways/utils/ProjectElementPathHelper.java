/* Stand-in for the platform's path helper: the project path of an OTD, "Project/SubProject/otdName". */
package com.cyvonor.eways.utils;

import com.cyvonor.model.common.ObjectTypeDefinition;
import com.cyvonor.otdwizard.common.Utils;
import com.cyvonor.repository.RepositoryException;

public class ProjectElementPathHelper {

    public static String getAbsoluteProjectPath(ObjectTypeDefinition otd) throws RepositoryException {
        return Utils.getPathFromProject(otd.getParentProject(), otd.getName());
    }
}
