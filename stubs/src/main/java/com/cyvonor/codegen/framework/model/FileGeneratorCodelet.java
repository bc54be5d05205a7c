// Stands in for the platform's code-generation framework: a codelet that writes files.
package com.cyvonor.codegen.framework.model;

public interface FileGeneratorCodelet extends Codelet {

    void preFileGeneration(CodeGenFileSystem fs) throws CodeGenException;

    void generateFiles(CodeGenFileSystem fs) throws CodeGenException;

    void postFileGeneration(CodeGenFileSystem fs) throws CodeGenException;
}
