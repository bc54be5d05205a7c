/* Stand-in for the platform's "Open" action of OTD nodes: opens the node's OTD in the OTD
 * editor. */
package com.cyvonor.otdwizard.common;

import com.cyvonor.egate.toolbus.toolAction.ToolNode;
import com.cyvonor.model.common.ObjectTypeDefinition;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.otdeditor.app.OtdMainApp;

import org.openide.ErrorManager;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.NodeAction;

public class OtdOpenAction extends NodeAction {
    protected void performAction(Node[] nodes) {
        try {
            ProjectElement pe = ((ToolNode) nodes[0]).getProjectElement();
            OtdMainApp.startOtdApp(true, Utils.getPathFromProject(pe.getParentProject(), pe.getName()),
                    (ObjectTypeDefinition) pe);
        } catch (Exception e) {
            ErrorManager.getDefault().notify(e);
        }
    }

    protected boolean enable(Node[] nodes) {
        return nodes != null && nodes.length == 1 && nodes[0] instanceof ToolNode;
    }

    public String getName() {
        return "Open";
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    protected boolean asynchronous() {
        return false;
    }
}
