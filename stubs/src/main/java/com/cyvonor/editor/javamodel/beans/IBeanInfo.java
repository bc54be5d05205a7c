/* Stand-in for the collaboration editor's bean support (platform): the properties and methods of a bean. */
package com.cyvonor.editor.javamodel.beans;

import com.cyvonor.editor.javamodel.IClassDeclaration;

import java.util.Collection;

public interface IBeanInfo {

    /** The IBeanProperty objects of the bean. */
    Collection getBeanProperties();

    IBeanProperty getBeanPropertyByMethodName(String methodName);

    /** Adds the bean's own (non-accessor) methods to the declaration. */
    void populateMethods(IClassDeclaration decl);
}
