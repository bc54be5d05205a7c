/* Stand-in for the collaboration editor's bean support (platform): one property of a bean. */
package com.cyvonor.editor.javamodel.beans;

import com.cyvonor.editor.javamodel.IClassDeclaration;

public interface IBeanProperty {

    String getName();

    /** The property's Java type. */
    String getFullClassName();

    /** The bean info of the property's type, null for a simple type. */
    IBeanInfo getPropertyBeanInfo() throws BeanInfoNotFoundException;

    /** Adds the property's accessor methods to the declaration. */
    void createMethodsFromProperty(IClassDeclaration decl);
}
