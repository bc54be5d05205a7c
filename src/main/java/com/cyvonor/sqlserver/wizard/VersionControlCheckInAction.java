package com.cyvonor.sqlserver.wizard;

import com.cyvonor.egate.toolbus.toolAction.ToolNode;
import com.cyvonor.guirepositorymanager.GUIRepositoryManager;
import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryObject;
import com.cyvonor.repository.persistence.client.ACLHelper;
import com.cyvonor.versioncontrol.view.VersionControlCheckInDialog;

import java.util.logging.Logger;

import javax.swing.JFrame;

import org.openide.ErrorManager;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.TopComponent;

/**
 * Action to check in SqlServer OTD
 */
public class VersionControlCheckInAction extends CallableSystemAction{
    
    /**
     * Logger name is a fixed prefix followed by the runtime class name.
     */
    private Logger mLogger = Logger.getLogger("STC.eWay.DB.Sqlserver." + this.getClass().getName());
    private RepositoryObject mRepObj = null;
    
    /**
     * Whether the check in action is enabled
     * @return true when enabled
     */
    public boolean isEnabled() {
        // check authorization first
        if (isEnableBasedOnACL() == false)
            return false;
        
        // check based on the ACL of the parent project as well
        return isEnableBasedOnTheACLOfTheParent();
    }
    
    /**
     * perform action of this menu
     */
    public void performAction() {
        // Stored in a field, but only this method uses it.
        mRepObj = getSelectedElement();
        if (mRepObj != null) {
            VersionControlCheckInDialog dialog = new VersionControlCheckInDialog(new JFrame());
            dialog.setModel(mRepObj);
            dialog.setVisible(true);
        }
    }
    
    /**
     * Returns the current element
     * @return the current TopComponent repository object
     */
    public RepositoryObject getSelectedElement() {
        // Get the nodes currently selected
        Node[] nodes = TopComponent.getRegistry().getCurrentNodes();
        
        // if any nodes selected...
        if(nodes != null && nodes.length > 0) {
            Node node = nodes[0];
            // Only the first selected node is considered, and only a SqlserverDatabaseOTDNode
            // yields an object.
            if (node instanceof SqlserverDatabaseOTDNode) {
                return ((SqlserverDatabaseOTDNode)node).getProjectElement();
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
        return NbBundle.getMessage(this.getClass(), "LBL_CHECKIN");
    }
    
    private boolean isEnableBasedOnACL() {
        ProjectElement lProjectElement = getProjectElement();
        
        // something really wrong
        if (lProjectElement == null)
            return false;
        
        // check lock status first
        try {
            // An element that is not locked by this user but has a lock owner recorded is locked
            // by someone else, so check-in is refused. An unlocked element with no owner falls
            // through to the ACL checks.
            if (lProjectElement.isLocked() == false) {
                String lLockedBy = lProjectElement.getVersionInfo().getLock();
                if (lLockedBy != null) {
                    // some one else has it locked
                    // it's a no go
                    return false;
                }
            }
        } catch (RepositoryException e) {
            String lMsg = NbBundle.getMessage(this.getClass(), "NO_LOCKED_STATUS_ERROR");
            mLogger.severe(lMsg + e.toString());
            
            // notify the user
            Throwable t = ErrorManager.getDefault().annotate(e, lMsg);
            ErrorManager.getDefault().notify(ErrorManager.EXCEPTION, t);
            return false;
        }
        
        // get ACL
        ACLHelper lACLHelper = null;
        try {
            lACLHelper = lProjectElement.getPersistableSupport().getACLHelper();
        } catch (Exception e) {
            String lMsg = NbBundle.getMessage(this.getClass(), "NO_ACL_HELPER_ERROR");
            mLogger.severe(lMsg + e.toString());
            
            // notify the user
            Throwable t = ErrorManager.getDefault().annotate(e, lMsg);
            ErrorManager.getDefault().notify(ErrorManager.EXCEPTION, t);
            return false;
        }
        
        String lUserID = GUIRepositoryManager.getUserName();
        // if the user name is Administrator or ACL is null or ACL contains ""
        // everybody is entitled to checkin the element
        String lSuperUser = NbBundle.getMessage(this.getClass(), "ADMINISTRATOR");
        String lACLInfo = lACLHelper.getEncodedString();
        if (lUserID.equals(lSuperUser) ||
                lACLInfo == null || (lACLInfo != null && lACLInfo.equals(""))) {
            // enable it for administrator or any null or empty ACL
            return true;
        } else {
            if (lACLHelper.isWritable(lUserID)) {
                return true;
            } else {
                return false;
            }
        }
    }
    
    private boolean isEnableBasedOnTheACLOfTheParent() {
        ProjectElement lProjectElement = getProjectElement();
        
        if (lProjectElement == null)
            return false;
        
        // get its parent project
        Project lParentProject = null;
        try {
            lParentProject = lProjectElement.getParentProject();
        } catch (RepositoryException e) {
            String lMsg = NbBundle.getMessage(this.getClass(), "NO_PARENT_PROJECT_ERROR");
            mLogger.severe(lMsg + e.toString());
            
            // notify the user
            Throwable t = ErrorManager.getDefault().annotate(e, lMsg);
            ErrorManager.getDefault().notify(ErrorManager.EXCEPTION, t);
            return false;
        }
        
        // an orphan
        if (lParentProject == null) {
            String lMsg = NbBundle.getMessage(this.getClass(), "NO_PARENT_PROJECT_ERROR");
            mLogger.severe(lMsg);
            return false;
        }
        
        // get parent project ACL
        ACLHelper lParentACLHelper = null;
        try {
            lParentACLHelper = lParentProject.getPersistableSupport().getACLHelper();
        } catch (RepositoryException e) {
            String lMsg = NbBundle.getMessage(this.getClass(), "NO_ACL_HELPER_ON_PARENT_PROJECT_ERROR");
            mLogger.severe(lMsg + e.toString());
            
            // notify the user
            Throwable t = ErrorManager.getDefault().annotate(e, lMsg);
            ErrorManager.getDefault().notify(ErrorManager.EXCEPTION, t);
            return false;
        }
        
        // if ACL is null or contains "", go ahead and allow check in
        String lParentACLInfo = lParentACLHelper.getEncodedString();
        // Here a null or empty parent ACL grants access. Unlike the element check, there is no
        // administrator bypass.
        if (lParentACLInfo == null || (lParentACLInfo != null && lParentACLInfo.equals(""))) {
            return true;
        } else {
            String lUserID = GUIRepositoryManager.getUserName();
            if (lParentACLHelper.isWritable(lUserID)) {
                return true;
            } else {
                return false;
            }
        }
    }
    
    private ProjectElement getProjectElement() {
        Node[] lNodes = TopComponent.getRegistry().getCurrentNodes();
        
        // if any nodes selected...
        if (lNodes != null && lNodes.length > 0) {
            Node firstNode = lNodes[0];
            //for now ignore the case when multiple nodes selected
            //check first node
            if (firstNode instanceof com.cyvonor.egate.toolbus.toolAction.ToolNode) {
                ProjectElement lProjectElement = ((ToolNode)lNodes[0]).getProjectElement();
                if (lProjectElement == null) {
                    String lMsg = NbBundle.getMessage(this.getClass(), "NO_PROJECT_ELEMENT_ERROR");
                    mLogger.severe(lMsg);
                    return null;
                }
                return lProjectElement;
            } else {
                // this is not a ProjectElement
                return null;
            }
        }
        
        // get an error message
        String lMsg = NbBundle.getMessage(this.getClass(), "NO_CURRENT_NODE");
        mLogger.severe(lMsg);
        return null;
    }
}
