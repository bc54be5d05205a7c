/* Stand-in for the platform's "Rename" action of project-tree nodes: asks for a new name and
 * renames the selected node (the repository element keeps its name in this stand-in). */
package com.cyvonor.egate.gui.projectexplorer;

import com.cyvonor.egate.toolbus.toolAction.ToolNode;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.NodeAction;

public class RenameAction extends NodeAction {
    protected void performAction(Node[] nodes) {
        NotifyDescriptor.InputLine d = new NotifyDescriptor.InputLine("New name:", getName());
        d.setInputText(nodes[0].getName());
        if (DialogDisplayer.getDefault().notify(d) == NotifyDescriptor.OK_OPTION) {
            nodes[0].setName(d.getInputText());
        }
    }

    protected boolean enable(Node[] nodes) {
        return nodes != null && nodes.length == 1 && nodes[0] instanceof ToolNode;
    }

    public String getName() {
        return "Rename";
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    protected boolean asynchronous() {
        return false;
    }
}
