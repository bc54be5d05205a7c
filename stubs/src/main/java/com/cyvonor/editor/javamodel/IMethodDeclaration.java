/* Stand-in for the collaboration editor's Java model (platform): a method declaration. */
package com.cyvonor.editor.javamodel;

public interface IMethodDeclaration {

    String getName();

    void setModel(IJavaModel model);

    void setThrows(String[] exceptions);

    void setNonBeanPropertyMethod(boolean nonBeanProperty);
}
