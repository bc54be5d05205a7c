// Stands in for the platform's code-generation framework: the exception its codelets throw.
package com.cyvonor.codegen.framework.model;

public class CodeGenException extends Exception {

    public CodeGenException(String message) {
        super(message);
    }

    public CodeGenException(String message, Throwable cause) {
        super(message, cause);
    }

    public CodeGenException(Throwable cause) {
        super(cause);
    }
}
