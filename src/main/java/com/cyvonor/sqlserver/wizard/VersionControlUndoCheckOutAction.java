/*
 * Menu action that opens an undo-check-out dialog for the project element of the first selected
 * SqlserverDatabaseOTDNode. It finds the selection the same way the history action does, and it is
 * enabled only while that element reports it is locked.
 */
package com.cyvonor.sqlserver.wizard;

import com.cyvonor.connector.logging.LogFactory;
import com.cyvonor.connector.logging.Logger;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryObject;
import com.cyvonor.versioncontrol.view.VersionControlUndoCheckOutDialog;

import javax.swing.JFrame;

import org.openide.ErrorManager;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.TopComponent;

public class VersionControlUndoCheckOutAction extends CallableSystemAction {

    private RepositoryObject mRepObj = null;

    /**
     * A static logger shared by all instances, taken from the connector logging factory rather
     * than java.util.logging.
     */
    private static Logger mTheLogger =
            LogFactory.getLogger(
                    "STC.eWay.DB.SQLServer." + VersionControlUndoCheckOutAction.class.getName());

    public void performAction() {
        mRepObj = getSelectedElement();
        if (mRepObj != null) {
            VersionControlUndoCheckOutDialog dialog = new VersionControlUndoCheckOutDialog(new JFrame());
            dialog.setModel(mRepObj);
            dialog.setVisible(true);
        }
    }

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
        return NbBundle.getMessage(getClass(), "LBL_UNDO");
    }

    /**
     * The selection is read twice, once for the null test and once for the lock test. No
     * selection, another node type or a RepositoryException from isLocked all leave the action
     * disabled, and the exception is also logged and reported.
     */
    public boolean isEnabled() {
        boolean enabled = false;
        if (getSelectedElement() != null) {
            {
                try {
                    if (getSelectedElement().isLocked()) {
                        enabled = true;
                    }
                } catch (RepositoryException ex) {
                    mTheLogger.error(ex.getMessage(), ex);
                    ErrorManager.getDefault().notify(ex);
                }
            }
        }
        return enabled;
    }
}
