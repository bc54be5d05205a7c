/* Stand-in for the collaboration editor's Java model (platform): creates parameters and method declarations. */
package com.cyvonor.editor.javamodel;

import java.util.List;

public interface IJavaModel {

    IParameter createParameter(Object owner, String type, String name);

    IMethodDeclaration createMethodDeclaration(IClassDeclaration declaringClass, Object modifiers,
            String returnType, String name, List parameters);
}
