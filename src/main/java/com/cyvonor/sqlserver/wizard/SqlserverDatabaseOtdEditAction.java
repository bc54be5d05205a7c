/*
 * Edits an OTD by running an EditDescriptor wizard on the selected element. When the user presses
 * Finish, it disconnects from the database and regenerates the OTD, telling the iterator whether
 * the OTD name stayed the same. Availability is decided in two places. isEnabled uses the
 * no-argument lock and ACL checks, which read the window registry's current nodes. enable uses the
 * overloads that take an element, fed from the ProjectExplorer selection, and adds its own lock
 * test. cookieClasses and mode require exactly one activated node carrying OtdEditCookie.
 */
package com.cyvonor.sqlserver.wizard;

import com.cyvonor.egate.gui.projectexplorer.ProjectExplorer;
import com.cyvonor.egate.toolbus.toolAction.ToolNode;
import com.cyvonor.guirepositorymanager.GUIRepositoryManager;
import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.otdeditor.app.OtdMainApp;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.client.ACLHelper;

import java.awt.Dialog;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.WizardDescriptor;
import org.openide.actions.EditAction;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;

public class SqlserverDatabaseOtdEditAction extends EditAction {
    private Logger mLogger = Logger.getLogger("STC.eWay.DB.Sqlserver." + this.getClass().getName());

    /**
     * No specific help topic is tied to this action.
     */
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * Returns the Name of the Action
     */
    public String getName() {
        try {
            // If the label key is missing, the name becomes "!" plus the exception text plus "!"
            // instead of throwing, so the action still shows a label.
            return mBundle.getString("LBL_ACTION_OtdEditAction");
        } catch (MissingResourceException e) {
            return "!" + e + "!";
        }
    }

    /**
     * The parent-project check runs only after the element check passes.
     */
    public boolean isEnabled() {
        if (!isEnableBasedOnACL()) {
            return false;
        }
        return isEnableBasedOnTheACLOfTheParent();
    }

    /**
     * The bundle is loaded once when the class initializes, before any instance can call getName.
     */
    private static ResourceBundle mBundle = NbBundle.getBundle(SqlserverDatabaseOtdEditAction.class);

    /**
     *  Performs the action by executing the edit OTD Wizard.
     */
    public void performAction(Node[] activatedNodes) {
        try {
            Node n = ProjectExplorer.getSelectedNode();
            if (n == null) {
                throw new Exception("Null Selected Node.");
            }
            try {
                n.getParentNode();
                // A node that is not a ToolNode throws ClassCastException, which the inner catch
                // reports. A null element makes the action do nothing at all.
                ProjectElement projElement = ((ToolNode)n).getProjectElement();
                if (projElement != null) {
                    EditDescriptor desc = new EditDescriptor(projElement);
                    Project proj = projElement.getParentProject();
                    // The project and the "Launch editor" flag are placed on the descriptor before
                    // the dialog is created from it.
                    desc.putProperty("PROJECT", proj);
                    desc.putProperty("Launch editor", "true");
                    Dialog dlg = DialogDisplayer.getDefault().createDialog(desc);
                    dlg.show();
                    // Only Finish leads to regeneration; any other closing value leaves the OTD as
                    // it was.
                    if (desc.getValue() == WizardDescriptor.FINISH_OPTION) {
                        // Get the original name and current name of the OTD.
                        String originalOtdName = (String) desc.getProperty("OriginalOtdName");
                        String curOtdName = (String) desc.getProperty("OtdName");
                        // The iterator is fetched from the descriptor so that disconnect and
                        // generation run against the same wizard state.
                        EditOtdIterator editIterator = desc.getEditOtdIterator();
                        // Disconnect from DB.
                        editIterator.disconnectDb(desc);
                        // The flag is true only when both names are non-null and equal. For
                        // example, "Orders" kept as "Orders" gives true, while "Orders" renamed to
                        // "Orders2", or a missing name, gives false.
                        if (null != curOtdName && null!= originalOtdName && 0 == curOtdName.compareTo(originalOtdName)) {
                            // edit operation.
                            editIterator.generateOtd(desc, true);
                        } else {
                            // the OTD name is changed.
                            editIterator.generateOtd(desc, false);
                        }
                    }
                }
            } catch (Exception ex) {
                // Failures from the wizard or from generation are reported with a message, while
                // the outer catch reports the null-selection case with the exception alone.
                String errMsg = "Failed to edit sql server OTD.";
                mLogger.severe(errMsg + ex.toString());
                OtdMainApp.displayError(ex, errMsg);
            }
        } catch (Exception ex) {
            mLogger.severe("Failed to Edit Sqlserver OTD:" + ex.toString());
            OtdMainApp.displayError(ex);
        }
    }

    /**
     *  Checks to see if the user
     *     can perform an operation based on it's ACL.
     *
     */
    private boolean isEnableBasedOnACL() {
        // This version reads the element from the registry, and isEnabled uses it.
        ProjectElement lProjectElement = getProjectElement();

        if (lProjectElement == null) {
            return false;
        }

        // Check to see if the element is locked
        try {
            // The action is disabled when the element is not locked but its version info holds a
            // lock; an element with no lock, or a locked one, continues to the ACL test.
            if ((!lProjectElement.isLocked()) && (lProjectElement.getVersionInfo().getLock() != null)) {
                return false;
            }
        } catch (RepositoryException e) {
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
        String lSuperUser = NbBundle.getMessage(this.getClass(), "ADMINISTRATOR");
        String lACLInfo = lACLHelper.getEncodedString();

        // The ADMINISTRATOR-named user, or anyone when the ACL string is null or empty, passes;
        // every other user needs write permission.
        if (lUserID.equals(lSuperUser) || ((lACLInfo == null) || (lACLInfo != null && lACLInfo.equals("")))) {
            return true;
        }

        if (lACLHelper.isWritable(lUserID)) {
            return true;
        }

        return false;
    }

    /**
     * This overload applies the same lock and ACL rules to an element supplied by enable, so it
     * does not depend on the registry's current nodes. A null element returns false.
     */
    private boolean isEnableBasedOnACL(ProjectElement lProjectElement) {
        if (lProjectElement == null) {
            return false;
        }

        // Check to see if the element is locked
        try {
            if ((!lProjectElement.isLocked()) && (lProjectElement.getVersionInfo().getLock() != null)) {
                return false;
            }
        } catch (RepositoryException e) {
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
        String lSuperUser = NbBundle.getMessage(this.getClass(), "ADMINISTRATOR");
        String lACLInfo = lACLHelper.getEncodedString();

        // Example: a user who is not the administrator, facing a non-empty ACL, falls through to
        // isWritable; an empty ACL returns true here.
        if (lUserID.equals(lSuperUser) || ((lACLInfo == null) || (lACLInfo != null && lACLInfo.equals("")))) {
            return true;
        }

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
        // This version reads the element from the registry, and isEnabled uses it.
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

        // A null parent is logged without an ErrorManager notification and disables the action.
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

        // A null or empty parent ACL string lets every user through, and there is no administrator
        // shortcut here.
        if (lParentACLInfo == null || (lParentACLInfo == null || lParentACLInfo.equals(""))) {
            return true;
        }

        String lUserID = GUIRepositoryManager.getUserName();
        if (lParentACLHelper.isWritable(lUserID)) {
            return true;
        }

        return false;
    }

    /**
     * This overload applies the parent-project rules to the element passed in by enable.
     */
    private boolean isEnableBasedOnTheACLOfTheParent(ProjectElement lProjectElement) {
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

        // An empty or absent selection is logged and yields null.
        if ((lNodes == null) || (lNodes.length <= 0)) {
            String lMsg = NbBundle.getMessage(this.getClass(), "NO_CURRENT_NODE");

            mLogger.severe(lMsg);
            return null;
        }

        // Get the ProjectElement that is associated with the selected Node
        Node firstNode = lNodes[0];

        // Only a ToolNode can supply a project element; any other first node yields null without
        // logging.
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

    /**
     * Nodes must offer OtdEditCookie for the action to apply.
     */
    protected Class[] cookieClasses() {
        // define cookies...
        return new Class[] { OtdEditCookie.class };
    }

    protected boolean enable(Node[] activatedNodes) {
        // Exactly one activated node is required, but the checks below examine the ProjectExplorer
        // selection rather than that node.
        if ((activatedNodes != null) && (activatedNodes.length == 1)) {
            try {
                Node n = ProjectExplorer.getSelectedNode();
                if (n == null) {
                    throw new Exception("Null Selected Node.");
                }
                n.getParentNode();
                ProjectElement projElement = ((ToolNode) n).getProjectElement();
                // A null element fails this check first, so the lock test below never sees null.
                if (!isEnableBasedOnACL(projElement)) {
                    return false;
                }
                if (!isEnableBasedOnTheACLOfTheParent(projElement)) {
                    return false;
                }
                try {
                    // The action is enabled when the element is locked or has no lock. Otherwise
                    // it is enabled only when the element is itself a Project; a
                    // RepositoryException falls through to return false.
                    if ((projElement.isLocked()) || (projElement.getVersionInfo().getLock() == null)) {
                        return true;
                    }
                    if (projElement instanceof Project)
                        return true;
                } catch (RepositoryException e) {
                }
            } catch (Exception ex) {
                // Any other exception, such as a null selection or a node that is not a ToolNode,
                // is printed and enables the action.
                ex.printStackTrace();
                return true;
            }
            return false;
        }

        return false;
    }

    /**
     * The single-node rule enforced by the superclass matches the length check in enable.
     */
    protected int mode() {
        // make a cookie be selected in order to perform action
        return MODE_EXACTLY_ONE;
    }
}
