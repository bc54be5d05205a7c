/*
 * A project-tree node for a SQL Server database object type definition (OTD). The constructor
 * loads icons from bundle paths and registers cookies: a bean provider over OTD metadata found
 * through the active repository, a database model cookie, image, open and reload cookies, and the
 * node itself. It then builds children: one WebserviceOperationNode per WSDL operation, followed
 * by one DBTableNode per table. reload checks the element, clears cached OTD state, rebuilds
 * children, swaps cookies through refreshOTD, and reloads an open editor. canDrop allows drops
 * based on lock status and the element's ACL.
 */
package com.cyvonor.sqlserver.wizard;

import com.cyvonor.bpms.common.ServiceFailedException;
import com.cyvonor.bpms.common.integration.cookie.impl.BusinessProcessImageSupport;
import com.cyvonor.bpms.common.integration.model.wsdlproducer.OperationImm;
import com.cyvonor.bpms.common.integration.model.wsdlproducer.PortTypeImm;
import com.cyvonor.bpms.common.integration.model.wsdlproducer.WSDLDefinitionsImm;
import com.cyvonor.bpms.common.integration.model.wsdlproducer.WSDLDocumentImm;
import com.cyvonor.bpms.common.integration.model.wsdlproducer.WSDLProducer;
import com.cyvonor.egate.gui.projectexplorer.ProjectElementCookie;
import com.cyvonor.egate.gui.projectexplorer.ProjectElementDeleteAction;
import com.cyvonor.egate.gui.projectexplorer.ProjectElementDropCookie;
import com.cyvonor.egate.gui.projectexplorer.RenameAction;
import com.cyvonor.egate.toolbus.toolAction.ProjectTreeAbstractNode;
import com.cyvonor.eways.utils.ProjectElementPathHelper;
import com.cyvonor.guirepositorymanager.GUIRepositoryManager;
import com.cyvonor.model.common.ObjectTypeDefinition;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.model.database.DBTable;
import com.cyvonor.otd.forest.OtdContext;
import com.cyvonor.otd.forest.OtdMetaContainer;
import com.cyvonor.otd.forest.provider.OtdCommonModule;
import com.cyvonor.otd.forest.provider.OtdXMLUtil;
import com.cyvonor.otdeditor.app.OtdMainApp;
import com.cyvonor.otdwizard.common.OtdBpiOpenCookie;
import com.cyvonor.otdwizard.common.OtdOpenAction;
import com.cyvonor.otdwizard.common.OtdReloadCookie;
import com.cyvonor.otdwizard.common.OtdReloadCookieFactory;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.client.ACLHelper;
import com.cyvonor.sqlserver.repository.SqlserverDatabaseObjectTypeDefinition;
import com.cyvonor.sqlserver.wizard.node.OtdBeanProvider;
import com.cyvonor.versioncontrol.common.util.IconManager;

import java.awt.Image;
import java.beans.IntrospectionException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.openide.ErrorManager;
import org.openide.nodes.Children;
import org.openide.nodes.CookieSet;
import org.openide.nodes.Node;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.util.actions.SystemAction;

public class SqlserverDatabaseOTDNode extends ProjectTreeAbstractNode
                                      implements ProjectElementCookie,
                                                 ProjectElementDropCookie
{

    private Logger mLogger = Logger.getLogger("STC.eWay.DB.Sqlserver." + this.getClass().getName());

    /**
     * Built lazily by getActions and then cached for the life of the node.
     */
    private SystemAction[] mActions;
    /**
     * operations and portTypes are parallel lists: portTypes.get(i) is the name of the port type
     * that owns operations.get(i). retrieveOperations refills both together.
     */
    private ArrayList operations = new ArrayList();
    private ArrayList portTypes = new ArrayList();
    private Image mBaseImage;
    private Image mBPImageReceiveIcon;
    private Image mBPImageReplyIcon;
    private Image mBPImageOnewayIcon;
    private Image mBPImageReqRespIcon;

    /*
     * Creates a new instance of SqlserverDatabaseOTDNode
     */
    public SqlserverDatabaseOTDNode(ProjectElement pe)
    {
        super(new Children.Array(), pe);
        super.setProjectElement(pe);

        setShortDescription(NbBundle.getMessage(SqlserverDatabaseOTDNode.class,
                                                "TOOLTIP_Otd_Node", // NOI18N
                                                getDisplayName()));
        // Each icon location is a resource path read from the bundle and then loaded through
        // Utilities.loadImage.
        String mClosedLoc = NbBundle.getMessage(SqlserverDatabaseOTDNode.class,
                                                "Icon_Closed"); //NOI18N
        mBaseImage = getImage(mClosedLoc);
        // initialize the business process icons
        String mBPImageReceiveLoc =
                NbBundle.getMessage(SqlserverDatabaseOTDNode.class,
                                    "Icon_BPImageReceive"); //NOI18N
        mBPImageReceiveIcon = getImage(mBPImageReceiveLoc);

        String mBPImageReplyLoc =
                NbBundle.getMessage(SqlserverDatabaseOTDNode.class,
                                    "Icon_BPImageReply"); //NOI18N
        mBPImageReplyIcon = getImage(mBPImageReplyLoc);

        String mBPImageOnewayLoc =
                NbBundle.getMessage(SqlserverDatabaseOTDNode.class,
                                    "Icon_BPImageOneway"); //NOI18N
        mBPImageOnewayIcon = getImage(mBPImageOnewayLoc);

        String mBPImageReqRespLoc =
                NbBundle.getMessage(SqlserverDatabaseOTDNode.class,
                                    "Icon_BPImageReqResp"); //NOI18N
        mBPImageReqRespIcon = getImage(mBPImageReqRespLoc);

        try
        {
            // Only the receive and request-response images are given to the image cookie.
            BusinessProcessImageSupport bpImageCookie =
                    new BusinessProcessImageSupport();
            OtdBpiOpenCookie openCookie =
                    new OtdBpiOpenCookie(getProjectElement());
            bpImageCookie.setReceiveIcon(mBPImageReceiveIcon);

            bpImageCookie.setRequestResponseIcon(mBPImageReqRespIcon);

            CookieSet cs = getCookieSet();
            Repository rep = GUIRepositoryManager.getActiveRepository();
            // The OTD context uses the active repository and the current thread's context class
            // loader. Metadata is looked up by the element's absolute project path.
            OtdContext context =
                    OtdCommonModule.getOtdContext(rep,
                                                  Thread.currentThread().getContextClassLoader());
            OtdMetaContainer metaContainer =
                context.lookUpOtd(ProjectElementPathHelper.getAbsoluteProjectPath((ObjectTypeDefinition) getProjectElement()));
            cs.add(new OtdBeanProvider(metaContainer,
                                       (ObjectTypeDefinition) getProjectElement()));
            // If any cookie fails here, the error is logged and the cookies after it are not
            // added, but child nodes are still built below.
            try
            {
                cs.add(new DatabaseModelCookieImpl((SqlserverDatabaseObjectTypeDefinition) getProjectElement()));
                cs.add(bpImageCookie);
                cs.add(openCookie);
                OtdReloadCookie reloadCookie =
                        OtdReloadCookieFactory.newInstance(pe);
                cs.add(reloadCookie);
                cs.add(this);
            }
            catch (Exception e)
            {
                mLogger.severe("Got an exception while adding cookie " +
                               e.getMessage());
            }

            // Runs inside the outer try: a failure during lookup or while building children is
            // only printed, so the node can exist with fewer cookies or children.
            setChildNodes();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Removes each cookie the constructor registered and adds fresh ones built from
     * otdProjectElem. The metadata path still comes from getProjectElement(); reload passes an
     * element equal to it.
     */
    void refreshOTD(ObjectTypeDefinition otdProjectElem)
    {
        //get cookie set of this node.
        CookieSet cs = getCookieSet();
        //get old cookies to remove
        Node.Cookie oldCookie = cs.getCookie(OtdBeanProvider.class);
        if (oldCookie != null)
        {
            cs.remove(oldCookie);
        }
        oldCookie = cs.getCookie(DatabaseModelCookieImpl.class);
        if (oldCookie != null)
        {
            cs.remove(oldCookie);
        }
        oldCookie = cs.getCookie(BusinessProcessImageSupport.class);
        if (oldCookie != null)
        {
            cs.remove(oldCookie);
        }
        oldCookie = cs.getCookie(OtdBpiOpenCookie.class);
        if (oldCookie != null)
        {
            cs.remove(oldCookie);
        }
        //remove reload cookie
        oldCookie = cs.getCookie(OtdReloadCookie.class);
        if (oldCookie != null)
        {
            cs.remove(oldCookie);
        }
        //remove project cookie
        oldCookie = cs.getCookie(ProjectElementCookie.class);
        if (oldCookie != null)
        {
            cs.remove(oldCookie);
        }
        //prepare new cookies
        BusinessProcessImageSupport bpImageCookie =
                new BusinessProcessImageSupport();
        OtdBpiOpenCookie openCookie = new OtdBpiOpenCookie(otdProjectElem);
        bpImageCookie.setReceiveIcon(mBPImageReceiveIcon);
        bpImageCookie.setRequestResponseIcon(mBPImageReqRespIcon);

        try
        {
            Repository rep = GUIRepositoryManager.getActiveRepository();
            OtdContext context =
                    OtdCommonModule.getOtdContext(rep,
                                                  Thread.currentThread().getContextClassLoader());
            OtdMetaContainer metaContainer =
                context.lookUpOtd(ProjectElementPathHelper.getAbsoluteProjectPath((ObjectTypeDefinition) getProjectElement()),
                                  true);
            cs.add(new OtdBeanProvider(metaContainer, otdProjectElem));
            try
            {
                cs.add(new DatabaseModelCookieImpl((SqlserverDatabaseObjectTypeDefinition) otdProjectElem));
                cs.add(bpImageCookie);
                cs.add(openCookie);
                OtdReloadCookie reloadCookie =
                        OtdReloadCookieFactory.newInstance(otdProjectElem);
                cs.add(reloadCookie);
                cs.add(this);
            }
            catch (Exception e)
            {
                mLogger.severe("Got an exception while trying to add cookie in refreshOTD " +
                               e.getMessage());
            }
        }
        catch (Exception ex)
        {
            mLogger.severe("Got an exception while trying to parse OTD in refreshOTD " +
                           ex.getMessage());
        }
    }

    /**
     * Loads an image resource.
     * @param imageName The name of the icon to load
     */
    private Image getImage(String imageName)
    {
        return Utilities.loadImage(imageName);
    }

    public SystemAction getDefaultAction()
    {
        return SystemAction.get(OtdOpenAction.class);
    }


    public SystemAction[] getActions()
    {
        // Returns the cached array, so actions are resolved only once per node.
        if (mActions != null)
        {
            return mActions;
        }
        SystemAction[] defaultActions = super.getActions();
        if (defaultActions != null)
        {
            // Adds five slots: a null separator and four actions. Example: with 3 inherited
            // actions, the length is 8; index 3 is the separator, then open, edit, rename and
            // delete at 4–7.
            mActions = new SystemAction[defaultActions.length + 5];
            for (int i = 0; i < defaultActions.length; i++)
            {
                mActions[i] = defaultActions[i];
            }
            int index = defaultActions.length;
            mActions[index++] = null;
            mActions[index++] = SystemAction.get(OtdOpenAction.class);
            mActions[index++] =
                    SystemAction.get(SqlserverDatabaseOtdEditAction.class);
            mActions[index++] = SystemAction.get(RenameAction.class);
            mActions[index++] =
                    SystemAction.get(ProjectElementDeleteAction.class);
        }
        else
        {
            // The empty array is cached too, so later calls do not ask super again.
            mActions = new SystemAction[0];
        }
        return mActions;
    }

    /*
     * Creates a node for the given project element.
     */
    public Node loadElement(ProjectElement projectElement)
    {
        return new SqlserverDatabaseOTDNode(projectElement);
    }

    /** Returns an icon to be used when rendering this node.*/
    public Image getIcon(int type)
    {
        // The same base image is used for closed and opened states; IconManager receives the
        // project element along with it.
        return IconManager.getIcon(getProjectElement(), mBaseImage);
    }

    /** Returns an icon to be used when rendering this node.*/
    public Image getOpenedIcon(int type)
    {
        return IconManager.getIcon(getProjectElement(), mBaseImage);
    }

    public boolean canCopy()
    {
        return true;
    }

    public boolean canCut()
    {
        return true;
    }

    /**
     * Order matters: retrieveOperations refills the parallel lists before they are read. All
     * existing children are removed first, so repeated calls do not duplicate nodes. Operation
     * nodes come before table nodes.
     */
    public void setChildNodes() throws Exception
    {
        retrieveOperations();
        Children children = getChildren();
        children.remove(children.getNodes());
        for (int i = 0; i < operations.size(); i++)
        {
            // Uses the same index on both lists, relying on retrieveOperations having added to
            // them in step.
            addOperationChildren((String) portTypes.get(i),
                                 (OperationImm) operations.get(i));
        }
        addDBTableNodes();
    }


    private void addDBTableNodes() throws Exception
    {
        // The project element must be a SqlserverDatabaseObjectTypeDefinition, or the cast throws.
        List tables =
                ((SqlserverDatabaseObjectTypeDefinition) getProjectElement()).getTables();

        Iterator it = tables.iterator();
        try
        {
            DBTable table;

            for (; it.hasNext(); )
            {
                table = (DBTable) it.next();
                // Only this node is passed to DBTableNode; this loop does not call
                // getChildren().add with the result.
                new DBTableNode(this, table);
            }
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    private void retrieveOperations() throws Exception
    {
        try
        {
            operations.clear();
            portTypes.clear();
            // The element must also be a WSDLProducer. A null document leaves both lists empty, so
            // only table children are built.
            WSDLDocumentImm wsdlDocImm =
                    ((WSDLProducer) getProjectElement()).getWSDLDocumentImm();
            if (wsdlDocImm != null)
            {
                WSDLDefinitionsImm wsdlDefImm =
                        wsdlDocImm.getDocumentDefinitions();

                List portTypeCollection =
                        wsdlDefImm.getPortTypes();

                // Example: port type P1 with operations a and b, and P2 with c, gives portTypes
                // [P1, P1, P2] and operations [a, b, c].
                for (int i = 0; i < portTypeCollection.size(); i++)
                {
                    PortTypeImm portTypeImm =
                            (PortTypeImm) portTypeCollection.get(i);
                    Collection operationCollection =
                            portTypeImm.getOperations();
                    Iterator itr = operationCollection.iterator();
                    while (itr.hasNext())
                    {
                        OperationImm operationImm = (OperationImm) itr.next();
                        portTypes.add(portTypeImm.getName());
                        operations.add(operationImm);
                    }
                }
            }
        }
        catch (ServiceFailedException re)
        {
            // A ServiceFailedException is printed and swallowed; the lists keep whatever was added
            // before it.
            re.printStackTrace();
        }
    }

    private void addOperationChildren(String portTypeName,
                                      OperationImm operation)
    {
        try
        {
            WebserviceOperationNode operationNode =
                    new WebserviceOperationNode(this, portTypeName, operation);
            operationNode.setName(operation.getName());
            getChildren().add(new Node[] { operationNode });
        }
        catch (IntrospectionException ie)
        {
            // A failure to build one operation node skips only that operation; the rest are still
            // added.
            ie.printStackTrace();
        }

    }

    public String toString()
    {
        return this.getName();
    }


    /**
     * Decision steps: no element gives false. An element that is not locked but has a lock owner
     * gives false. A repository error or a missing ACL helper is reported and gives false. The
     * administrator, or an empty or null ACL, gives true. Otherwise the ACL's write check decides.
     */
    public boolean canDrop()
    {
        ProjectElement pe = getProjectElement();
        if (pe == null)
        {
            return false;
        }

        try
        {
            // The lock-owner check runs only when isLocked() is false.
            if (!pe.isLocked())
            {
                String lockOwner = pe.getVersionInfo().getLock();

                if (lockOwner != null)
                {
                    return false; //return immediately because pe is locked
                }
            }
        }
        catch (RepositoryException e)
        {
            reportError("NO_LOCKED_STATUS_ERROR", e);
            return false;
        }

        ACLHelper lACLHelper = null;
        try
        {
            lACLHelper = pe.getPersistableSupport().getACLHelper();
        }
        catch (Exception e)
        {
            reportError("NO_ACL_HELPER_ERROR", e);
            return false;
        }
        String lUserID = GUIRepositoryManager.getUserName();
        // The administrator user name comes from the bundle and is compared with the current
        // repository user.
        String lSuperUser =
                NbBundle.getMessage(this.getClass(), "ADMINISTRATOR");
        String lACLInfo = lACLHelper.getEncodedString();

        if (lUserID.equals(lSuperUser) || (lACLInfo == null) ||
            ((lACLInfo != null) && (lACLInfo.equals(""))))
        {
            return true;
        }
        if (!lACLHelper.isWritable(lUserID))
        {
            return false;
        }
        return true;
    }

    private void reportError(String msgKey, Exception e)
    {
        // The exception text is logged at fine level and the localized message at severe level.
        // The user is then shown the exception annotated with that message.
        String lMsg = NbBundle.getMessage(this.getClass(), msgKey);
        mLogger.fine(e.toString());
        mLogger.severe(lMsg);
        org.openide.ErrorManager.getDefault().notify(ErrorManager.USER,
                                                     org.openide.ErrorManager.getDefault().annotate(e,
                                                                                                    lMsg));
    }


    public void ownerHasChanged()
    {
    }

    public ProjectElement getProjectElement()
    {
        return super.getProjectElement();
    }

    public void reload(ProjectElement projElement)
    {
      // Only the same SQL Server OTD this node holds may be reloaded. Another type, or an element
      // not equal to the current one, throws IllegalArgumentException with the localized message
      // and the element.
      if (!(projElement instanceof SqlserverDatabaseObjectTypeDefinition))
      {
        throw new IllegalArgumentException (NbBundle.getMessage(getClass(),
                                                                "ERROR_INVALID_OTD") + " " +
                                            projElement);
      }

      if (!projElement.equals(getProjectElement()))
      {
        throw new IllegalArgumentException (NbBundle.getMessage(getClass(),
                                                                "ERROR_INVALID_OTD") + " " +
                                            projElement);
      }

      try
      {
        SqlserverDatabaseObjectTypeDefinition otd = (SqlserverDatabaseObjectTypeDefinition)
                                           projElement;
        // The path is computed once and used for both the metadata lookup and the open-editor
        // check.
        String path = ProjectElementPathHelper.getAbsoluteProjectPath(otd);

        //reset display name
        setName(otd.getName());
        setShortDescription(NbBundle.getMessage(
                SqlserverDatabaseOTDNode.class,
                "TOOLTIP_Otd_Node", getDisplayName()));

        Repository rep = GUIRepositoryManager.getActiveRepository();
        OtdContext context = OtdCommonModule.getOtdContext(rep, Thread.currentThread().getContextClassLoader());
        OtdMetaContainer metaContainer = context.lookUpOtd(path, true);

        //clear internal state to get the up to date internal model object
        OtdXMLUtil.removeFromCache(otd);
        otd.clearInternalState();

        //rebuild child nodes and cookies
        setChildNodes();
        refreshOTD(otd);

        //reload the editor if this OTD is open
        if (null != OtdMainApp.getOtdTopComponent(path))
        {
          OtdMainApp.reloadOTD(path, otd,
                               metaContainer);
        }
      }
      catch (Exception ex)
      {
        // Any failure is printed to standard output and rethrown as IllegalArgumentException
        // carrying only the message, not the cause.
        ex.printStackTrace(System.out);
        throw new IllegalArgumentException(ex.getMessage());
      }
    }

}
