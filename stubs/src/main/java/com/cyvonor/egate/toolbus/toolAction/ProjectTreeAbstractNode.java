/* Stand-in for the platform's base class of project-tree nodes: an AbstractNode named after the
 * project element it shows. */
package com.cyvonor.egate.toolbus.toolAction;

import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.repository.RepositoryException;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;

public abstract class ProjectTreeAbstractNode extends AbstractNode implements ToolNode {
    private ProjectElement element;

    public ProjectTreeAbstractNode(Children children, ProjectElement element) {
        super(children);
        setProjectElement(element);
    }

    public void setProjectElement(ProjectElement element) {
        this.element = element;
        try {
            if (element != null) {
                setName(element.getName());
            }
        } catch (RepositoryException e) {
            throw new IllegalStateException(e);
        }
    }

    public ProjectElement getProjectElement() {
        return element;
    }
}
