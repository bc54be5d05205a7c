/*
 * Menu action that opens a check-out dialog for the repository object behind the first node
 * selected in the IDE. It is enabled only when that node's project element is unlocked and the
 * current user may write it under both the element's own ACL and its parent project's ACL. Every
 * check re-reads the global node selection instead of caching it, so enablement follows the
 * selection as it changes. Lookup and repository failures are logged, most are also reported
 * through ErrorManager, and each ends as a disabled action or no dialog.
 */
package com.cyvonor.sqlserver.wizard;

import com.cyvonor.egate.toolbus.toolAction.ToolNode;
import com.cyvonor.guirepositorymanager.GUIRepositoryManager;
import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryObject;
import com.cyvonor.repository.persistence.client.ACLHelper;
import com.cyvonor.versioncontrol.view.VersionControlCheckOutDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Logger;

import javax.swing.JFrame;

import org.openide.ErrorManager;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.TopComponent;

public class VersionControlCheckOutAction extends CallableSystemAction {

    /**
     * Per-instance java.util.logging logger whose name is the fixed prefix plus this class's name.
     */
    private Logger mLogger = Logger.getLogger("STC.eWay.DB.Sqlserver." + getClass().getName());
    private RepositoryObject mRepObj = null;

    /**
     * The lock and element-ACL check runs first, and the parent-project check runs only if it
     * passes; each one fetches the project element again from the current selection.
     */
    public boolean isEnabled() {
        if (!isEnableBasedOnACL()) {
            return false;
        }
        return isEnableBasedOnTheACLOfTheParent();
    }

    public void performAction() {
        // Null means no selection, a node of another type, or a failed lookup, so no dialog opens;
        // a selected node with no project element yields an empty collection, and the dialog still
        // opens with that.
        Collection mRepObjs = getSelectedElement();
        if (mRepObjs != null) {
            // A fresh JFrame that is never shown serves as the dialog's owner.
            VersionControlCheckOutDialog dialog = new VersionControlCheckOutDialog(new JFrame());
            dialog.setModels(mRepObjs);
            dialog.setVisible(true);
        }
    }

    /**
     * Reads only the first selected node and returns a raw collection holding zero or one
     * RepositoryObject.
     */
    public Collection getSelectedElement() {
        Node[] nodes = TopComponent.getRegistry().getCurrentNodes();
        if (nodes != null && nodes.length > 0) {
            Node node = nodes[0];
            try {
                if (!(node instanceof SqlserverDatabaseOTDNode))
                    return null;
                Collection objects = new ArrayList();
                // Only the single selected object is offered for checkout.
                RepositoryObject repObj = ((SqlserverDatabaseOTDNode) node).getProjectElement();
                if (null != repObj) {
                    objects.add(repObj);
                }
                return objects;
            } catch (Exception e) {
                String lMsg = NbBundle.getMessage(getClass(), "NO_PROJECT_ELEMENT_ERROR");
                mLogger.severe(lMsg + e.toString());
                Throwable t = ErrorManager.getDefault().annotate(e, lMsg);
                ErrorManager.getDefault().notify(ErrorManager.ERROR, t);
                return null;
            }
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
        return NbBundle.getMessage(getClass(), "LBL_CHECKOUT");
    }

    /**
     * Enable this action based on the lock state and the ACL of the project element.
     */
    private boolean isEnableBasedOnACL() {

        // A null element disables the action; getProjectElement has already logged the reason
        // where it gives one.
        ProjectElement lProjectElement = getProjectElement();
        if (lProjectElement == null) {
            return false;
        }

        try {

            // A locked element disables the action, and a failure to read the lock state is
            // reported and also disables it.
            if (lProjectElement.isLocked()) {
                return false;
            }
        } catch (RepositoryException e) {
            String lMsg = NbBundle.getMessage(getClass(), "NO_LOCKED_STATUS_ERROR");
            mLogger.severe(lMsg + e.toString());
            Throwable t = ErrorManager.getDefault().annotate(e, lMsg);
            ErrorManager.getDefault().notify(ErrorManager.ERROR, t);
            return false;
        }

        ACLHelper lACLHelper = null;
        try {
            // Any exception while getting the ACL helper is reported and disables the action.
            lACLHelper = lProjectElement.getPersistableSupport().getACLHelper();
        } catch (Exception e) {
            String lMsg = NbBundle.getMessage(getClass(), "NO_ACL_HELPER_ERROR");
            mLogger.severe(lMsg + e.toString());
            Throwable t = ErrorManager.getDefault().annotate(e, lMsg);
            ErrorManager.getDefault().notify(ErrorManager.ERROR, t);
            return false;
        }

        String lUserID = GUIRepositoryManager.getUserName();

        // The administrator name comes from the resource bundle key ADMINISTRATOR and is compared
        // with a case-sensitive equals.
        String lSuperUser =
                NbBundle.getMessage(getClass(), "ADMINISTRATOR");

        String lACLInfo = lACLHelper.getEncodedString();

        // Only a user who is not the administrator, facing a non-empty ACL string, is checked
        // here. Such a user is enabled only if isWritable returns true for their name. The
        // administrator, a null ACL and an empty ACL all fall through to enabled.
        if (!lUserID.equals(lSuperUser) && lACLInfo != null && (lACLInfo == null || !lACLInfo.equals(""))) {

            if (lACLHelper.isWritable(lUserID)) {
                return true;
            }
            return false;
        }

        return true;
    }

    private boolean isEnableBasedOnTheACLOfTheParent() {
        ProjectElement lProjectElement = getProjectElement();
        if (lProjectElement == null) {
            return false;
        }

        Project lParentProject = null;

        try {
            lParentProject = lProjectElement.getParentProject();
        } catch (RepositoryException e) {
            String lMsg = NbBundle.getMessage(getClass(), "NO_PARENT_PROJECT_ERROR");
            mLogger.severe(lMsg + e.toString());
            Throwable t = ErrorManager.getDefault().annotate(e, lMsg);
            ErrorManager.getDefault().notify(ErrorManager.ERROR, t);
            return false;
        }

        // A null parent is only logged, while the exception path above is also reported to the
        // user; both disable the action.
        if (lParentProject == null) {
            String lMsg = NbBundle.getMessage(getClass(), "NO_PARENT_PROJECT_ERROR");
            mLogger.severe(lMsg);
            return false;
        }

        ACLHelper lParentACLHelper = null;
        try {
            lParentACLHelper = lParentProject.getPersistableSupport().getACLHelper();
        } catch (RepositoryException e) {
            String lMsg = NbBundle.getMessage(getClass(), "NO_ACL_HELPER_ON_PARENT_PROJECT_ERROR");
            mLogger.severe(lMsg + e.toString());
            Throwable t = ErrorManager.getDefault().annotate(e, lMsg);
            ErrorManager.getDefault().notify(ErrorManager.ERROR, t);
            return false;
        }

        String lParentACLInfo = lParentACLHelper.getEncodedString();

        // A null or empty parent ACL lets every user through. There is no administrator shortcut
        // at this level, so the administrator passes only if the parent ACL is empty or grants
        // write access.
        if (lParentACLInfo == null || (lParentACLInfo != null && lParentACLInfo.equals(""))) {
            return true;
        }

        String lUserID = GUIRepositoryManager.getUserName();
        if (lParentACLHelper.isWritable(lUserID)) {
            return true;
        }

        return false;
    }

    /**
     * Returns null in three ways: with a log entry when nothing is selected, silently when the
     * first node is not a ToolNode, and with a log entry when the ToolNode has no project element.
     */
    private ProjectElement getProjectElement() {

        ProjectElement lProjectElement = null;

        Node[] lNodes = TopComponent.getRegistry().getCurrentNodes();
        if (lNodes != null && lNodes.length > 0) {
            Node firstNode = lNodes[0];

            if (firstNode instanceof ToolNode) {
                // Only the first selected node is considered.
                lProjectElement = ((ToolNode) lNodes[0]).getProjectElement();
                if (lProjectElement == null) {
                    String lMsg = NbBundle.getMessage(getClass(), "NO_PROJECT_ELEMENT_ERROR");
                    mLogger.severe(lMsg);
                    return null;
                }
                return lProjectElement;
            }
        } else {
            String lMsg = NbBundle.getMessage(getClass(), "NO_CURRENT_NODE");
            mLogger.severe(lMsg);
            return null;
        }
        return null;
    }
}
