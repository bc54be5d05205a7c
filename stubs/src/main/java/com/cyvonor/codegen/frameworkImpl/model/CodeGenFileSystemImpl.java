// Stands in for the platform's code-generation framework: the folders of a deployment under one
// directory, and the application API jars and connectors codelets register.
package com.cyvonor.codegen.frameworkImpl.model;

import com.cyvonor.codegen.framework.model.CodeGenException;
import com.cyvonor.codegen.framework.model.CodeGenFileSystem;
import com.cyvonor.codegen.framework.model.Codelet;
import com.cyvonor.model.common.cme.ProcessingNode;
import com.cyvonor.repository.RepositoryException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CodeGenFileSystemImpl implements CodeGenFileSystem {

    private final File root;
    private final Map<Object, CodeGenFolder> ejbFolders = new HashMap<>();
    private final Set<File> applicationAPIs = new LinkedHashSet<>();
    private final List<File> connectors = new ArrayList<>();
    private int temps;

    public CodeGenFileSystemImpl(File root) {
        this.root = root;
    }

    public Set<File> getApplicationAPIs() {
        return applicationAPIs;
    }

    public List<File> getConnectors() {
        return connectors;
    }

    public CodeGenFolder createJarFolder(Codelet codelet, String name) {
        return new Folder(new File(root, name != null ? name : codelet.getName().getLocalPart()),
                codelet.getName().getLocalPart());
    }

    public CodeGenFolder createEJBFolder(Codelet codelet) {
        String name = codelet.getName().getLocalPart();
        CodeGenFolder folder = new Folder(new File(root, name), name);
        ejbFolders.put(codelet.getOwner(), folder);
        return folder;
    }

    public CodeGenFolder createTempFolder() {
        return new Folder(new File(root, "temp" + (++temps)), null);
    }

    /** The processing node's EJB, made the first time it is asked for. */
    public CodeGenFolder findEJBFolder(ProcessingNode node) throws CodeGenException {
        CodeGenFolder folder = ejbFolders.get(node);
        if (folder == null) {
            try {
                folder = new Folder(new File(root, node.getName()), node.getName());
            } catch (RepositoryException e) {
                throw new CodeGenException(e);
            }
            ejbFolders.put(node, folder);
        }
        return folder;
    }

    public void addApplicationAPI(File jar) {
        if (jar != null) {
            applicationAPIs.add(jar);
        }
    }

    public void addApplicationAPI(File jar, Codelet codelet) {
        addApplicationAPI(jar);
    }

    public void addConnector(File rar, Codelet codelet) {
        connectors.add(rar);
    }

    private static class Folder implements CodeGenFolder {
        private final File dir;
        private final String name;
        private CompileAttributes attributes;

        Folder(File dir, String name) {
            this.dir = dir;
            this.name = name;
            dir.mkdirs();
        }

        public File getDir() {
            return dir;
        }

        public String getName() {
            return name;
        }

        public CompileAttributes getCompileAttributes() {
            return attributes;
        }

        public void setCompileAttributes(CompileAttributes attributes) {
            this.attributes = attributes;
        }
    }
}
