package com.cyvonor.sqlserver.wizard.node;

import com.cyvonor.editor.javamodel.IClassDeclaration;
import com.cyvonor.editor.javamodel.IJavaModel;
import com.cyvonor.editor.javamodel.IMethodDeclaration;
import com.cyvonor.editor.javamodel.beans.BeanInfoNotFoundException;
import com.cyvonor.editor.javamodel.beans.IBeanInfo;
import com.cyvonor.editor.javamodel.beans.IBeanProperty;
import com.cyvonor.otd.forest.OtdVine;
import com.cyvonor.otd.forest.OtdWood;

import java.util.ArrayList;
import java.util.List;

/**
 * A bean property of an OtdBeanInfo: one child wood of the bean's wood. Its accessors use the
 * OtdBeanInfo prefixes; a child that has children of its own is a bean whose info it gives.
 */
public class OtdBeanProperty implements IBeanProperty {

    private OtdBeanInfo mOwner;
    private String mDisplayName;
    private String mJavaName;
    private OtdWood mOtdWood;
    private boolean mIsRepeating;
    private boolean mIsOptional;
    private boolean mCanRead;
    private boolean mCanWrite;
    /**
     * Created on the first getPropertyBeanInfo call and then reused.
     */
    private OtdBeanInfo mTypeInfo;

    public OtdBeanProperty(OtdBeanInfo owner, String displayName, String javaName, OtdWood otdWood) {
        mOwner = owner;
        mDisplayName = displayName;
        mJavaName = javaName;
        mOtdWood = otdWood;
    }

    public void setIsRepeating(boolean isRepeating) {
        mIsRepeating = isRepeating;
    }

    public void setIsOptional(boolean isOptional) {
        mIsOptional = isOptional;
    }

    public void setCanRead(boolean canRead) {
        mCanRead = canRead;
    }

    public void setCanWrite(boolean canWrite) {
        mCanWrite = canWrite;
    }

    IJavaModel getJCModel() {
        return mOwner.getJCModel();
    }

    public String getName() {
        return mJavaName;
    }

    /**
     * A leaf's Java type; for a wood with children (vines followed), the class named by its Java
     * name in the OTD's package.
     */
    public String getFullClassName() {
        OtdWood wood = getTypeWood();
        // A wood with no children, or an empty child list, is a leaf and uses its own Java type.
        if (wood.getChildren() == null || wood.getChildren().isEmpty()) {
            return wood.getJavaType();
        }
        String pkgName = mOwner.getMetaContainer().getPackageName();
        // A blank package gives the bare Java name; package "a.b" with Java name "Emp" gives
        // "a.b.Emp".
        if (pkgName == null || pkgName.trim().length() == 0) {
            return wood.getJavaName();
        }
        return pkgName + "." + wood.getJavaName();
    }

    /** The bean info of the property's type, or null for a leaf. */
    public IBeanInfo getPropertyBeanInfo() throws BeanInfoNotFoundException {
        OtdWood wood = getTypeWood();
        // A leaf never gets an info, so every call on it returns null.
        if (mTypeInfo == null && wood.getChildren() != null && !wood.getChildren().isEmpty()) {
            mTypeInfo = new OtdBeanInfo(mOwner.getOtdBeanProvider(), mOwner.getMetaContainer(), mOtdWood);
        }
        return mTypeInfo;
    }

    /**
     * Adds the accessors: get/set as the access allows, has for an optional property, and for a
     * repeating one the indexed get/set and count.
     */
    public void createMethodsFromProperty(IClassDeclaration classDecl) {
        String type = getFullClassName();
        // "salary" becomes "Salary", which gives getSalary and setSalary. The Java name must not
        // be empty.
        String suffix = Character.toUpperCase(mJavaName.charAt(0)) + mJavaName.substring(1);
        if (mCanRead) {
            addMethod(classDecl, type, OtdBeanInfo.GETTER_PREFIX + suffix,
                      mIsRepeating ? new String[] {"int", "index"} : new String[0]);
        }
        if (mCanWrite) {
            addMethod(classDecl, "void", OtdBeanInfo.SETTER_PREFIX + suffix,
                      mIsRepeating ? new String[] {"int", "index", type, "value"} : new String[] {type, "value"});
        }
        if (mIsOptional) {
            addMethod(classDecl, "boolean", OtdBeanInfo.HAS_PREFIX + suffix, new String[0]);
        }
        if (mIsRepeating) {
            addMethod(classDecl, "int", OtdBeanInfo.COUNT_PREFIX + suffix, new String[0]);
        }
    }

    private void addMethod(IClassDeclaration classDecl, String returnType, String name, String[] params) {
        IJavaModel model = getJCModel();
        List paramList = new ArrayList();
        // params holds type and name pairs, so its length must be even; {"int", "index"} makes one
        // parameter.
        for (int i = 0; i < params.length; i += 2) {
            paramList.add(model.createParameter(null, params[i], params[i + 1]));
        }
        IMethodDeclaration method = model.createMethodDeclaration(classDecl, null, returnType, name, paramList);
        method.setModel(model);
        classDecl.addMethod(method);
    }

    private OtdWood getTypeWood() {
        OtdWood wood = mOtdWood;
        // Follows vine references until a wood that is not a vine; each chain of references must
        // end at one.
        while (wood.getType() == OtdWood.VINE) {
            wood = ((OtdVine) wood).getRef();
        }
        return wood;
    }

    public String toString() {
        // For example "Name : java.lang.String[] (optional)" for a repeating, optional property.
        return mDisplayName + " : " + getFullClassName()
               + (mIsRepeating ? "[]" : "") + (mIsOptional ? " (optional)" : "");
    }
}
