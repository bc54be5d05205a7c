/*
 * Menu action that opens the version-history dialog for the project element of the first selected
 * node, but only when that node is a SqlserverDatabaseOTDNode; otherwise it does nothing. It does
 * not override isEnabled, so it keeps the enabled state it inherits.
 */
package com.cyvonor.sqlserver.wizard;

import com.cyvonor.repository.RepositoryObject;
import com.cyvonor.versioncontrol.view.VersionControlHistoryDialog;

import javax.swing.JFrame;

import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.TopComponent;

public class VersionControlHistoryAction extends CallableSystemAction {

    private RepositoryObject mRepObj = null;

    public void performAction() {

        // The result replaces mRepObj on every run, and a null result means no dialog opens.
        mRepObj = getSelectedElement();
        if (mRepObj != null) {
            VersionControlHistoryDialog dialog = new VersionControlHistoryDialog(new JFrame());
            dialog.setModel(mRepObj);
            dialog.setVisible(true);
        }
    }

    /**
     * Looks at the first selected node only and returns null when nothing is selected or that node
     * is of another type.
     */
    public RepositoryObject getSelectedElement() {

        Node[] nodes = TopComponent.getRegistry().getCurrentNodes();
        if (nodes != null && nodes.length > 0) {
            Node node = nodes[0];

            if (node instanceof SqlserverDatabaseOTDNode) {
                return ((SqlserverDatabaseOTDNode) node).getProjectElement();
            }
            return null;
        }
        return null;
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /** Runs on the caller's thread (the event thread for a menu item), where its dialog belongs. */
    protected boolean asynchronous() {
        return false;
    }

    public String getName() {
        return NbBundle.getMessage(getClass(), "LBL_CHECKHISTORY");
    }
}
