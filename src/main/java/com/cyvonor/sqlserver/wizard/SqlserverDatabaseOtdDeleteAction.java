/*
 * Deletes the OTD selected in the project explorer once the user confirms in a dialog. It enables
 * itself only when the selected element and its parent project pass lock and ACL checks. isEnabled
 * runs the element check first and then the parent-project check. Each check gets the element
 * through getProjectElement, which reads the first of the window registry's current nodes.
 * performAction takes its node from ProjectExplorer instead and posts the confirmation and
 * deletion to the default RequestProcessor. Failures are logged under an "STC.eWay.DB.Sqlserver."
 * logger and shown through OtdMainApp.displayError.
 */
package com.cyvonor.sqlserver.wizard;

import com.cyvonor.egate.gui.projectexplorer.ProjectExplorer;
import com.cyvonor.egate.gui.projectexplorer.ProjectNode;
import com.cyvonor.egate.toolbus.toolAction.ToolNode;
import com.cyvonor.guirepositorymanager.GUIRepositoryManager;
import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.otdeditor.app.OtdMainApp;
import com.cyvonor.otdeditor.view.OtdObjectTopComponent;
import com.cyvonor.otdwizard.common.OtdDeleteAction;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.client.ACLHelper;
import com.cyvonor.sqlserver.repository.SqlserverDatabaseObjectTypeDefinition;

import java.util.logging.Logger;

import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;
import org.openide.nodes.Node;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.windows.TopComponent;

public class SqlserverDatabaseOtdDeleteAction extends OtdDeleteAction {
    private Logger mLogger = Logger.getLogger("STC.eWay.DB.Sqlserver." + this.getClass().getName());

    /**
     * The parent-project check runs only when the element check passes, so each call can query the
     * registry twice.
     */
    public boolean isEnabled() {
        if (!isEnableBasedOnACL()) {
            return false;
        }
        return isEnableBasedOnTheACLOfTheParent();
    }

    /** Asks for confirmation and deletes the OTD and OTD data when user click OK */
    public void performAction(Node[] activatedNodes) {
        try {
            // The node is declared final because the anonymous Runnable below captures it.
            final Node n = ProjectExplorer.getSelectedNode();
            if (n == null) {
                throw new Exception("Null Selected Node.");
            }
            // performAction returns as soon as the task is posted. Failures inside run are handled
            // by the inner catch, so the outer catch covers only the null node and the posting
            // itself.
            RequestProcessor.getDefault().post(new Runnable() {
                public void run() {
                    String[] msg = new String[1];
                    // The display name fills the single message argument of the
                    // DIALOG_ConfirmDelete text.
                    msg[0] = n.getDisplayName();
                    NotifyDescriptor d = new NotifyDescriptor.Confirmation(NbBundle.getMessage(SqlserverDatabaseOtdDeleteAction.class, "DIALOG_ConfirmDelete", msg),
                        NbBundle.getBundle(SqlserverDatabaseOtdDeleteAction.class).getString("TITLE_ConfirmDelete"), NotifyDescriptor.OK_CANCEL_OPTION);
                    // Any answer other than OK, including cancel or closing the dialog, leaves the
                    // repository and tree untouched.
                    if (DialogDisplayer.getDefault().notify(d) == NotifyDescriptor.OK_OPTION) {
                        try {
                            // The parent node is read before its child is removed, because it
                            // serves both as the fallback project source and as the owner of the
                            // child list.
                            Node np = n.getParentNode();
                            ProjectElement pe = ((ToolNode)n).getProjectElement();
                            if (pe == null) {
                                throw new Exception("Null Project Element");
                            }
                            // This cast comes before any deletion, so an element of another type
                            // fails with ClassCastException and nothing is deleted.
                            SqlserverDatabaseObjectTypeDefinition otd = (SqlserverDatabaseObjectTypeDefinition) pe;
                            Project p = pe.getParentProject();
                            // When the element reports no parent project, the project is taken
                            // from the parent node, which must then be a ProjectNode.
                            if (p != null) {
                                p.deleteProjectElement(pe);
                            } else {
                                p = ((ProjectNode) np).getProject();
                                p.deleteProjectElement(pe);
                            }
                            // The tree node is removed only after the repository deletion
                            // succeeds; if deleteProjectElement throws, the node stays visible.
                            np.getChildren().remove(new Node[] { n });
                            // The project path plus the OTD name locates any open editor for this
                            // OTD, which is then closed so it does not keep showing the deleted
                            // object.
                            String path = com.cyvonor.otdwizard.common.Utils.getPathFromProject(p, otd.getName());
                            OtdObjectTopComponent otc = OtdMainApp.getOtdTopComponent(path);
                            if (otc != null) {
                                otc.close();
                            }
                        } catch (Exception ex) {
                            String errMsg = "Failed to delete Sqlserver OTD.";
                            mLogger.severe(errMsg + ex.toString());
                            OtdMainApp.displayError(ex, errMsg);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            String errMsg = "Failed to delete Sqlserver OTD.";
            mLogger.severe(errMsg + ex.toString());
            OtdMainApp.displayError(ex, errMsg);

        }
    }

    /**
     *  Checks to see if the user
     *     can perform an operation based on it's ACL.
     *
     */
    private boolean isEnableBasedOnACL() {
        // With no usable selection the action is disabled.
        ProjectElement lProjectElement = getProjectElement();

        if (lProjectElement == null) {
            return false;
        }

        // Check to see if the element is locked
        try {
            // The action is disabled when the element reports it is not locked while its version
            // info still carries a lock. An element with no lock, or one for which isLocked is
            // true, passes on to the ACL test.
            if ((!lProjectElement.isLocked()) && (lProjectElement.getVersionInfo().getLock() != null)) {
                return false;
            }
        } catch (RepositoryException e) {
            // A repository failure is logged, reported through ErrorManager, and disables the
            // action.
            String lMsg = NbBundle.getMessage(this.getClass(), "NO_LOCKED_STATUS_ERROR");
            mLogger.severe(lMsg + e.toString());

            Throwable t = ErrorManager.getDefault().annotate(e, lMsg);
            ErrorManager.getDefault().notify(ErrorManager.ERROR, t);
            return false;
        }

        ACLHelper lACLHelper = null;

        try {
            lACLHelper = lProjectElement.getPersistableSupport().getACLHelper();
        } catch (Exception e) {
            String lMsg = NbBundle.getMessage(this.getClass(), "NO_ACL_HELPER_ERROR");

            mLogger.severe(lMsg + e.toString());

            Throwable t = ErrorManager.getDefault().annotate(e, lMsg);
            ErrorManager.getDefault().notify(ErrorManager.ERROR, t);
            return false;
        }

        String lUserID = GUIRepositoryManager.getUserName();
        // The administrator name comes from the ADMINISTRATOR bundle key rather than from the
        // repository.
        String lSuperUser = NbBundle.getMessage(this.getClass(), "ADMINISTRATOR");
        String lACLInfo = lACLHelper.getEncodedString();

        // The administrator, or any user when the element has a null or empty ACL string, is
        // enabled without consulting isWritable.
        if (lUserID.equals(lSuperUser) || ((lACLInfo == null) || (lACLInfo != null && lACLInfo.equals("")))) {
            return true;
        }

        // Otherwise the ACL helper's write permission for the current user decides the result.
        if (lACLHelper.isWritable(lUserID)) {
            return true;
        }

        return false;
    }

    /**
     *  Checks to see if the user
     *     can perform an operation based on the parent project's ACL.
     *
     */
    private boolean isEnableBasedOnTheACLOfTheParent() {
        // Unlike the element check, this one has no administrator shortcut.
        ProjectElement lProjectElement = getProjectElement();

        if (lProjectElement == null) {
            return false;
        }

        Project lParentProject = null;

        try {
            lParentProject = lProjectElement.getParentProject();
        } catch (RepositoryException e) {
            String lMsg = NbBundle.getMessage(this.getClass(), "NO_PARENT_PROJECT_ERROR");

            mLogger.severe(lMsg + e.toString());

            Throwable t = ErrorManager.getDefault().annotate(e, lMsg);
            ErrorManager.getDefault().notify(ErrorManager.ERROR, t);
            return false;
        }

        // A missing parent project is only logged, while the exception paths also raise an
        // ErrorManager notification.
        if (lParentProject == null) {
            String lMsg = NbBundle.getMessage(this.getClass(), "NO_PARENT_PROJECT_ERROR");

            mLogger.severe(lMsg);
            return false;
        }

        ACLHelper lParentACLHelper = null;

        try {
            lParentACLHelper = lParentProject.getPersistableSupport().getACLHelper();
        } catch (RepositoryException e) {
            String lMsg = NbBundle.getMessage(this.getClass(), "NO_ACL_HELPER_ON_PARENT_PROJECT_ERROR");

            mLogger.severe(lMsg + e.toString());

            Throwable t = ErrorManager.getDefault().annotate(e, lMsg);
            ErrorManager.getDefault().notify(ErrorManager.ERROR, t);
            return false;
        }

        String lParentACLInfo = lParentACLHelper.getEncodedString();

        // A null or empty parent ACL string enables the action for every user.
        if (lParentACLInfo == null || (lParentACLInfo == null || lParentACLInfo.equals(""))) {
            return true;
        }

        String lUserID = GUIRepositoryManager.getUserName();
        if (lParentACLHelper.isWritable(lUserID)) {
            return true;
        }

        return false;
    }

    private ProjectElement getProjectElement() {
        // Check to see if a node is selected
        Node[] lNodes = TopComponent.getRegistry().getCurrentNodes();

        if ((lNodes == null) || (lNodes.length <= 0)) {
            String lMsg = NbBundle.getMessage(this.getClass(), "NO_CURRENT_NODE");

            mLogger.severe(lMsg);
            return null;
        }

        // Get the ProjectElement that is associated with the selected Node
        Node firstNode = lNodes[0];

        // A first node that is not a ToolNode yields null without logging, whereas an empty
        // selection or a null element is logged.
        if (!(firstNode instanceof ToolNode)) {
            return null;
        }

        ProjectElement lProjectElement = ((ToolNode)lNodes[0]).getProjectElement();

        if (lProjectElement == null) {
            String lMsg = NbBundle.getMessage(this.getClass(), "NO_PROJECT_ELEMENT_ERROR");
            mLogger.severe(lMsg);
            return null;
        }

        return lProjectElement;
    }
}
