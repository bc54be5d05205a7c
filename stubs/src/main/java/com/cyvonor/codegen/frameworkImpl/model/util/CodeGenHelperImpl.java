// Stands in for the platform's code-generation framework: the helper codelets get (the jar or
// class folder of a class, a link's connectivity map and display name).
package com.cyvonor.codegen.frameworkImpl.model.util;

import com.cyvonor.codegen.framework.model.CodeGenHelper;
import com.cyvonor.model.common.cme.CMLink;
import com.cyvonor.model.common.cme.Deployable;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class CodeGenHelperImpl implements CodeGenHelper {

    public File getJar(ClassLoader loader, Class cls) {
        return getJar(loader, cls.getName());
    }

    public File getJar(ClassLoader loader, String className) {
        String resource = className.replace('.', '/') + ".class";
        URL url = loader.getResource(resource);
        if (url == null) {
            return null;
        }
        String path = URLDecoder.decode(url.getPath(), StandardCharsets.UTF_8);
        if (url.getProtocol().equals("jar")) {
            return new File(path.substring("file:".length(), path.indexOf("!/")));
        }
        return new File(path.substring(0, path.length() - resource.length()));
    }

    public Object getParentConnectivityMap(Deployable deployable) {
        return deployable instanceof CMLink ? ((CMLink) deployable).getParentConnectivityMap() : null;
    }

    public String getDisplayName(CMLink link) {
        return link.getParentConnectivityMap().getName() + "/" + link.getName();
    }
}
