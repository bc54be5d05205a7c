/* Stand-in for the collaboration editor's Java model (platform): a class declaration holding methods. */
package com.cyvonor.editor.javamodel;

import java.util.List;

public interface IClassDeclaration {

    void addMethod(IMethodDeclaration method);

    List getMethodList();

    IJavaModel getModel();
}
