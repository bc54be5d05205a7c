/* Stand-in for the platform's "Delete" action of project-tree nodes: removes the selected node's
 * element from its project and the node from the tree. */
package com.cyvonor.egate.gui.projectexplorer;

import com.cyvonor.egate.toolbus.toolAction.ToolNode;
import com.cyvonor.model.common.ProjectElement;

import org.openide.ErrorManager;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.NodeAction;

public class ProjectElementDeleteAction extends NodeAction {
    protected void performAction(Node[] nodes) {
        try {
            ProjectElement pe = ((ToolNode) nodes[0]).getProjectElement();
            pe.getParentProject().deleteProjectElement(pe);
            if (nodes[0].getParentNode() != null) {
                nodes[0].getParentNode().getChildren().remove(new Node[] {nodes[0]});
            }
        } catch (Exception e) {
            ErrorManager.getDefault().notify(e);
        }
    }

    protected boolean enable(Node[] nodes) {
        return nodes != null && nodes.length == 1 && nodes[0] instanceof ToolNode;
    }

    public String getName() {
        return "Delete";
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    protected boolean asynchronous() {
        return false;
    }
}
