/*
 * Builds a WSDL message for an object type definition. The message has a single part named after
 * the top tree whose name matches the component name, and the part points back to the definition
 * as its repository object. The metadata container is either supplied by the caller or looked up
 * from the repository on first use by getMeta. createMessage is the only public method that reads
 * the container.
 */
package com.cyvonor.sqlserver.wizard.node;

import com.cyvonor.bpms.common.integration.cookie.WSDLMessageCookie;
import com.cyvonor.bpms.common.model.wsdl.Part;
import com.cyvonor.bpms.common.model.wsdl.WSDLDocument;
import com.cyvonor.bpms.common.model.wsdl.WSDLMessage;
import com.cyvonor.egate.gui.projectexplorer.ProjectTree;
import com.cyvonor.model.common.ObjectTypeDefinition;
import com.cyvonor.otd.forest.OtdContext;
import com.cyvonor.otd.forest.OtdGrove;
import com.cyvonor.otd.forest.OtdMetaContainer;
import com.cyvonor.otd.forest.OtdTree;
import com.cyvonor.otd.forest.provider.OtdCommonModule;
import com.cyvonor.otdwizard.common.Utils;
import com.cyvonor.repository.RepositoryException;

import java.util.logging.Logger;

public class OtdWsdlMessageProviderCookie
    implements WSDLMessageCookie
{
    private static Logger mLogger =
        Logger.getLogger("STC.eWay.DB.SQLServer." +
        OtdWsdlMessageProviderCookie.class);

    private OtdMetaContainer mContainer;
    private ObjectTypeDefinition mOTD;

    public OtdWsdlMessageProviderCookie(OtdMetaContainer container, ObjectTypeDefinition otd)
    {
        // Both arguments are required here; the other constructor leaves the container to be
        // looked up later.
        if ((container == null) || (otd == null)) {
            throw new RuntimeException("OtdMetaContainer and" + "ObjectTypeDefinition must be non-null");
        }

        mContainer = container;
        mOTD = otd;
    }

    public OtdWsdlMessageProviderCookie(ObjectTypeDefinition otd)
    {
        if (otd == null) {
            throw new RuntimeException("ObjectTypeDefinition cannot be null.");
        }
        mOTD = otd;
    }

    public ObjectTypeDefinition getObjectTypeDefinition()
    {
        return mOTD;
    }

    /**
     * Resolves the container once from the OTD's project path; failures are logged and rethrown as
     * RuntimeException, and a null result leads to another lookup next time.
     */
    private OtdMetaContainer getMeta()
    {
        String path = null;
        try
        {
            if (mContainer == null) {
                OtdContext context =
                    OtdCommonModule.getOtdContext(
                        ProjectTree.getConnectRepository(), Thread.currentThread()
                        .getContextClassLoader());
                path = Utils.getPathFromProject(mOTD.getParentProject(), mOTD.getName());
                mLogger.fine("looking up otd meta for: '" + path + "'");
                mContainer = context.lookUpOtd(path); }
        }
        catch (Exception e)
        {
            mLogger.severe("Can't look up otd with path '" + path + "'");
            throw new RuntimeException(e);
        }
        return mContainer;
    }

    public WSDLMessage createMessage(WSDLDocument wsdl, String sMessageName, String sComponentName)
        throws RepositoryException
    {
        // The message is created and named before the tree check, so an unknown component still
        // leaves a message created by the document.
        WSDLMessage otdMessage = wsdl.createWSDLMessage();
        otdMessage.setName(sMessageName);

        OtdGrove grove = getMeta().getOtdGrove();
        grove.getTrees();

        OtdTree tree = grove.getTopTreeByName(sComponentName);

        // An unknown component name fails with an unchecked exception rather than a
        // RepositoryException, and no part is created.
        if (tree == null) {
            throw new RuntimeException("Top tree by name(" + sComponentName + ") does not exist.");
        }

        Part otdPart = wsdl.createPart();
        // The part takes the tree's own name.
        otdPart.setName(tree.getName());
        otdPart.setMetadataRepositoryObject(mOTD);

        otdMessage.addPart(otdPart);

        return otdMessage;
    }
}
