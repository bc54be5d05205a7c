/* Stand-in for the platform's tool node: a project-tree node that shows a project element. */
package com.cyvonor.egate.toolbus.toolAction;

import com.cyvonor.model.common.ProjectElement;

public interface ToolNode {
    ProjectElement getProjectElement();
}
