/* Stand-in for the collaboration editor's bean support (platform): no bean info for a key. */
package com.cyvonor.editor.javamodel.beans;

import com.cyvonor.editor.javamodel.exceptions.JavaModelException;

public class BeanInfoNotFoundException extends JavaModelException {

    public BeanInfoNotFoundException(String message) {
        super(message);
    }

    public BeanInfoNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
