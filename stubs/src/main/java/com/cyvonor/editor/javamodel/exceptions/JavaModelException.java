/* Stand-in for the collaboration editor's Java model (platform): its checked exception. */
package com.cyvonor.editor.javamodel.exceptions;

public class JavaModelException extends Exception {

    public JavaModelException(String message) {
        super(message);
    }

    public JavaModelException(String message, Throwable cause) {
        super(message, cause);
    }
}
