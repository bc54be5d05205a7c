// Stands in for the platform's code-generation framework: helpers a codelet asks for.
package com.cyvonor.codegen.framework.model;

import com.cyvonor.model.common.cme.CMLink;
import com.cyvonor.model.common.cme.Deployable;

import java.io.File;

public interface CodeGenHelper {

    /** The jar (or class folder) a class is loaded from; null when the class is not there. */
    File getJar(ClassLoader loader, Class cls);

    File getJar(ClassLoader loader, String className);

    Object getParentConnectivityMap(Deployable deployable);

    String getDisplayName(CMLink link);
}
