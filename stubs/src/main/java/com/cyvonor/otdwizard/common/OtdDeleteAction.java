/* Stand-in for the platform's base of the OTD "Delete" actions: a node action on one selected
 * node; subclasses do the deletion. */
package com.cyvonor.otdwizard.common;

import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.NodeAction;

public abstract class OtdDeleteAction extends NodeAction {
    protected boolean enable(Node[] nodes) {
        return nodes != null && nodes.length == 1;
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
