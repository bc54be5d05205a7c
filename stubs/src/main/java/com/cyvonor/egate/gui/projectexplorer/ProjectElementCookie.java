/* Stand-in for the platform's cookie of a node that shows a project element. */
package com.cyvonor.egate.gui.projectexplorer;

import com.cyvonor.model.common.ProjectElement;

import org.openide.nodes.Node;

public interface ProjectElementCookie extends Node.Cookie {
    ProjectElement getProjectElement();

    /** Called when the element's owner (project) has changed. */
    void ownerHasChanged();
}
