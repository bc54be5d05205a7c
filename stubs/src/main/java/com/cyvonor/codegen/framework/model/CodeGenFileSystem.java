// Stands in for the platform's code-generation framework: the folders and files of a deployment
// that codelets write into and register (application API jars, connectors).
package com.cyvonor.codegen.framework.model;

import com.cyvonor.model.common.cme.ProcessingNode;

import java.io.File;

public interface CodeGenFileSystem {

    /** A jar folder of the codelet; name null means the codelet's own name. */
    CodeGenFolder createJarFolder(Codelet codelet, String name) throws CodeGenException;

    CodeGenFolder createEJBFolder(Codelet codelet) throws CodeGenException;

    CodeGenFolder createTempFolder() throws CodeGenException;

    /** The EJB folder of a processing node (its collaboration or business process). */
    CodeGenFolder findEJBFolder(ProcessingNode node) throws CodeGenException;

    /** Adds a jar to the application's libraries; a null file is ignored. */
    void addApplicationAPI(File jar);

    void addApplicationAPI(File jar, Codelet codelet);

    void addConnector(File rar, Codelet codelet);

    interface CodeGenFolder {
        File getDir();

        String getName();

        CompileAttributes getCompileAttributes();

        void setCompileAttributes(CompileAttributes attributes);
    }

    /** How the sources of a folder are compiled. */
    interface CompileAttributes {
        String getClassPath();

        String getCompilerVersion();

        String getDestDir();

        String getExtDirs();

        String getSourceDir();

        boolean includeJ2EEEnvironment();
    }
}
