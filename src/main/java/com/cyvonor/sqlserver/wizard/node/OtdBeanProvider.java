/*
 * Supplies bean info for an object type definition's trees to the editor's Java model. The backing
 * metadata container is resolved lazily on first use. getOTDRoots fills a root-name-to-id map that
 * getOTDRootID reads, so roots must be listed before ids are asked for. getFirstBeanInfo wraps a
 * tree id in an ObjTypeDefInfo and passes it to getBeanInfo; with no id, it uses the first top
 * tree's id. getBeanInfo builds an OtdBeanInfo for the matching top tree and caches it, and
 * initialize drops that cache when a different Java model is set.
 */
package com.cyvonor.sqlserver.wizard.node;

import com.cyvonor.editor.javamodel.IJavaModel;
import com.cyvonor.editor.javamodel.beans.BeanInfoNotFoundException;
import com.cyvonor.editor.javamodel.beans.IBeanInfo;
import com.cyvonor.editor.javamodel.beans.NodeProviderCookie;
import com.cyvonor.egate.gui.projectexplorer.ProjectTree;
import com.cyvonor.model.common.ObjectTypeDefinition;
import com.cyvonor.otd.forest.OtdContext;
import com.cyvonor.otd.forest.OtdMetaContainer;
import com.cyvonor.otd.forest.OtdTrunk;
import com.cyvonor.otd.forest.OtdWood;
import com.cyvonor.otd.forest.OtdWoodList;
import com.cyvonor.otd.forest.provider.OtdCommonModule;
import com.cyvonor.otdwizard.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Logger;

public class OtdBeanProvider
    implements NodeProviderCookie
{
    private static Logger mLogger =
        Logger.getLogger("STC.eWay.DB.SQLServer." + OtdBeanProvider.class);
    private IJavaModel mJCModel;
    /**
     * Cache of bean info keyed by whatever object was passed to getBeanInfo; cleared only by
     * initialize with a different model.
     */
    private Hashtable mTable;
    private OtdMetaContainer mContainer;
    /**
     * Maps root name to tree id; written only by getOTDRoots, so it is empty until that runs.
     */
    private HashMap mRoots;
    private ObjectTypeDefinition mOTD;

    public OtdBeanProvider(OtdMetaContainer container, ObjectTypeDefinition otd)
    {
        mContainer = container;
        mOTD = otd;
        mRoots = new HashMap();
        mTable = new Hashtable();
    }

    /**
     * No container is held here, so getMeta looks it up from the repository on first use.
     */
    public OtdBeanProvider(ObjectTypeDefinition otd) {
        mOTD = otd;
        mRoots = new HashMap();
        mTable = new Hashtable();
    }

    private static String packageToPath(String pkgName)
    {
        // Turns a dotted package into a path, e.g. "a.b.c" becomes "a/b/c" where the separator is
        // '/'.
        return pkgName.replace('.', System.getProperty("file.separator").charAt(0));
    }

    public ObjectTypeDefinition getObjectTypeDefinition()
    {
        return mOTD;
    }

    public IBeanInfo getBeanInfo(Object otdBeanUrl)
        throws BeanInfoNotFoundException
    {
        OtdWood otdWood = null;
        OtdMetaContainer container = null;

        // Only ObjTypeDefInfo keys resolve a tree; any other key yields bean info built with a
        // null wood.
        if ((otdBeanUrl instanceof ObjTypeDefInfo))
        {
            otdWood = lookUpOtdWood(getMeta(), (ObjTypeDefInfo)otdBeanUrl);
        }

        // A cache hit returns the earlier info even though the tree was looked up again above.
        IBeanInfo info = (IBeanInfo)this.mTable.get(otdBeanUrl);
        if (info == null) {
            info = new OtdBeanInfo(this, getMeta(), otdWood);
            this.mTable.put(otdBeanUrl, info);
        }

        return info;
    }

    public void initialize(IJavaModel model)
    {
        // The same model instance keeps the cache; any other model, null included, clears it.
        if (model == this.mJCModel) {
            return;
        }

        this.mTable.clear();
        this.mJCModel = model;
    }

    public String[] getOTDRoots()
    {
        ArrayList list = new ArrayList();
        OtdWoodList woodList = null;
        String topTreeId = null;
        OtdTrunk topTree = null;
        try {
            // Any failure reading the top node id or its tree is swallowed and leads to the
            // fallback of listing all top trees.
            topTreeId = Integer.toString(mOTD.getTopNodeId());
            topTree = getMeta().getOtdGrove().getTopTree(topTreeId);
        }
        catch (Exception ex) {
        }
        if (topTree != null) {
            // The id stored is the top node id as a decimal string, e.g. 7 becomes "7".
            mRoots.put(((OtdWood)topTree).getName(), topTreeId);
            return new String[]{topTree.getName()};
        }

        // Null entries are skipped; two trees with the same name both get listed, but the later id
        // overwrites the earlier one in mRoots.
        woodList = getMeta().getTopTrees();

        Iterator iter = woodList.iterator();

        while (iter.hasNext()) {
            Object obj = iter.next();
            if (obj != null) {
                list.add(((OtdWood)obj).getName());
                mRoots.put(((OtdWood)obj).getName(), ((OtdWood)obj).getId());
            }
        }

        return (String[])list.toArray(new String[0]);
    }

    public String getOTDRootID(String root) {
        // Returns null for an unknown root or before getOTDRoots has run.
        return (String)mRoots.get(root);
    }

    public String getJavaName(String id)
    {
        OtdWood wood = null;

        // A blank or null id selects the first top tree.
        if ((id == null) || (id.trim().length() <= 0)) {
            wood = getMeta().getTopTrees().getOtdWood(0);
        }
        else {
            Iterator iter = getMeta().getTopTrees().iterator();
            while (iter.hasNext()) {
                Object next = iter.next();
                // The loop does not stop at a match, so if ids repeat the last matching tree wins.
                if (id.equals(((OtdWood)next).getId())) {
                    wood = (OtdWood)next;
                }
            }

        }

        String pkgName = getMeta().getPackageName();
        String javaName = wood.getJavaName();

        // The package is prefixed only when the Java name has no dot past its first character,
        // e.g. package "com.x" and name "Foo" give "com.x.Foo", while "a.Foo" is returned as is.
        if ((pkgName != null) && (pkgName.trim().length() != 0) && (javaName.indexOf(".") <= 0)) {
            return pkgName + "." + javaName;
        }

        return javaName;
    }

    IJavaModel getJCModel() {
        return mJCModel;
    }

    /**
     * Wraps any lookup failure in BeanInfoNotFoundException.
     */
    private OtdWood lookupOtdTree(OtdMetaContainer otdMetaContainer, ObjTypeDefInfo objTypeDefInfo)
        throws BeanInfoNotFoundException
    {
        OtdWood otdWood = null;
        try
        {
            ObjectTypeDefinition objectTypeDefinition = objTypeDefInfo.getObjectTypeDefinition();
            String otdTreeId = objTypeDefInfo.getOtdTreeId();
            String otdTreeName = objectTypeDefinition.getName();

            otdWood = otdMetaContainer.getOtdGrove().getTopTree(otdTreeId); }
        catch (Exception ex) {
            throw new BeanInfoNotFoundException("Not a valid ObjectTypeDefinition", ex);
        }
        return otdWood;
    }

    /**
     * Unlike lookupOtdTree, exceptions from the grove propagate unchanged.
     */
    private OtdWood lookUpOtdWood(OtdMetaContainer container, ObjTypeDefInfo def)
    {
        return container.getOtdGrove().getTopTree(def.getOtdTreeId());
    }

    public IBeanInfo getFirstBeanInfo(String id)
        throws BeanInfoNotFoundException
    {
        // A blank id is replaced by the first top tree's id; a null tree list throws instead.
        if ((id == null) || (id.trim().length() == 0)) {
            OtdWoodList wList = getMeta().getTopTrees();
            if (wList == null)
            {
                throw new BeanInfoNotFoundException("BeanInfo not found");
            }
            id = wList.getOtdWood(0).getId();
        }

        ObjTypeDefInfo defInfo = new ObjTypeDefInfo(getObjectTypeDefinition(), id);

        return getBeanInfo(defInfo);
    }

    /**
     * Builds the repository path from the OTD's parent project and name, then resolves it through
     * a context tied to the thread's context class loader. Any failure is logged and rethrown
     * unchecked. A null result is not cached, so the lookup repeats on the next call.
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
}
