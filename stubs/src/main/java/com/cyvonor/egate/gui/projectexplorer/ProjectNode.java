/* Stand-in for the platform's project node in the project explorer: a project's tree node whose
 * children are the nodes of the project's elements. */
package com.cyvonor.egate.gui.projectexplorer;

import com.cyvonor.model.common.Project;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;

public class ProjectNode extends AbstractNode {
    private final Project project;

    public ProjectNode(Project project) {
        super(new Children.Array());
        this.project = project;
    }

    public Project getProject() {
        return project;
    }
}
