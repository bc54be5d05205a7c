/*
 * Leaf node for one operation of a web-service port type that belongs to a SQL Server database OTD
 * node. Construction stores the parent node, port type name and operation, then attaches a BPEL
 * editor activity cookie built from the parent's project element and picks an icon from the
 * operation's input and output. The project element is always taken from the parent node, so this
 * node holds no repository object of its own.
 */
package com.cyvonor.sqlserver.wizard;

import com.cyvonor.bpms.common.integration.model.wsdlproducer.OperationImm;
import com.cyvonor.bpms.common.integration.model.wsdlproducer.WSDLProducer;
import com.cyvonor.connector.cookies.common.BpelEditorActivityCookie;
import com.cyvonor.egate.toolbus.toolAction.ToolNode;
import com.cyvonor.model.common.ObjectTypeDefinition;
import com.cyvonor.model.common.ProjectElement;

import java.awt.Image;
import java.beans.IntrospectionException;
import java.util.logging.Logger;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;

public class WebserviceOperationNode extends AbstractNode implements ToolNode  {
    private String mOperationName = null;
    private String mPortTypeName = null;
    private OperationImm mOperation = null;
    
    /**
     * Icons are loaded once per class from image paths named in the resource bundle.
     */
    private static Image mReceiveIcon =
            Utilities.loadImage(NbBundle.getMessage(WebserviceOperationNode.class, "Receive_Icon_Image"));
    private static Image mReplyIcon =
            Utilities.loadImage(NbBundle.getMessage(WebserviceOperationNode.class, "Invoke_Icon_Image"));
    private static Image mReceiveReplyIcon =
            Utilities.loadImage(NbBundle.getMessage(WebserviceOperationNode.class, "Invoke_Icon_Image"));

    private Image mImage = null;
    private SqlserverDatabaseOTDNode mDataNode = null;
    private Logger mLogger =
        Logger.getLogger("STC.eWay.DB.Sqlserver." + this.getClass().getName());

    /**
     * The operation must be non-null, because its name is read at once and a null would throw
     * NullPointerException.
     */
    public WebserviceOperationNode(SqlserverDatabaseOTDNode dataNode, 
          String portTypeName, OperationImm operation) throws IntrospectionException {
        // Children.LEAF gives the node no children.
        super(Children.LEAF);
        
        mDataNode = dataNode;
        mPortTypeName = portTypeName;
        mOperation = operation;
        mOperationName = operation.getName();

        // init must run after the fields are set, because both the cookie and the icon choice read
        // them.
        init();
    }

    public SqlserverDatabaseOTDNode getSqlserverDatabaseOTDNode() {
        return mDataNode;
    }

    public ProjectElement getProjectElement() {
        return mDataNode.getProjectElement();
    }

    private void init() {
        setBusinessProcessCallableCookie();
        chooseImage();
    }

    private void setBusinessProcessCallableCookie() {

        try {
            // Any throwable, including a failed cast of the project element to
            // ObjectTypeDefinition or WSDLProducer below, is caught at the end and logged, and the
            // node is then left without a cookie.
            ObjectTypeDefinition otdRepObj = (ObjectTypeDefinition) mDataNode.getProjectElement();

            if (otdRepObj == null) {
                mLogger.fine( "Failed to add business process callable cookie for " + 
                    mDataNode.getName() + 
                    " because the repository object could not be found");

                return;
            }

            // For example, an OTD named Orders gives the partner name Sqlserver_Orders.
            String partnerName = "Sqlserver_";
            partnerName += otdRepObj.getName();

            String mode;
            // Client mode for a listener operation, whose name ends with "ReceiveOne" (it may also
            // begin with it). Any other name gets server mode.
            if (mOperationName.endsWith("ReceiveOne")) {
                mode = "CLIENT_OPERATION_MODE";
            } else {
                mode = "SERVER_OPERATION_MODE";
            }

            // The same project element is passed both as the element and as the WSDL producer.
            Node.Cookie cookie = new BpelEditorActivityCookie(
                    getProjectElement(),
                    (WSDLProducer) getProjectElement(),
                    partnerName, mPortTypeName, mOperationName, mode);

            // Adding the cookie to the node's cookie set makes it available through the node's
            // cookie lookup.
            getCookieSet().add(cookie);
        } catch (Throwable re) {
            mLogger.severe("Failed to add business process callable cookie for " + 
                mDataNode.getName() + " because the nodes " + 
                "repository object could not be found" + 
                re.toString());
        }

    }

    /**
     * An operation with input but no output gets mReceiveIcon; one with both, with only output or
     * with neither gets mReceiveReplyIcon.
     */
    private void chooseImage() {
        boolean input = false;
        boolean output = false;
        
        if (mOperation.getInput() != null) {
            input = true;
        }
        
        if (mOperation.getOutput() != null) {
            output = true;
        }
        
        if (input && !output) {
            mImage = mReceiveIcon;
        } else {
            mImage = mReceiveReplyIcon;
        }
    }

    @Override
    public String toString() {
        // The operation name captured at construction; later changes to the operation are not
        // reflected.
        return mOperationName;
    }

    @Override
    public Image getIcon(int type) {
        // The same image is returned for every icon type, and the AbstractNode default is used
        // only when no image was set.
        if (mImage != null) {
            return mImage;
        }

        return super.getIcon(type);
    }

    public boolean canCut() {
        return true;
    }
    
}
