/* Stand-in for the collaboration editor's bean support (platform): the cookie a node gives the editor for its OTD's beans. */
package com.cyvonor.editor.javamodel.beans;

import com.cyvonor.editor.javamodel.IJavaModel;

import org.openide.nodes.Node;

public interface NodeProviderCookie extends Node.Cookie {

    void initialize(IJavaModel model);

    String[] getOTDRoots();

    String getOTDRootID(String root);

    String getJavaName(String id);

    IBeanInfo getFirstBeanInfo(String id) throws BeanInfoNotFoundException;

    IBeanInfo getBeanInfo(Object key) throws BeanInfoNotFoundException;
}
