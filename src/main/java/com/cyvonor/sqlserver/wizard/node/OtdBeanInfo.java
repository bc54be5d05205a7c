/*
 * Presents one OtdWood node as a bean info: its child nodes become bean properties, and its flower
 * nodes become method declarations in a Java class model. The constructor calls loadProps, which
 * follows vine references, replaces fake trees by their first child, and registers one
 * OtdBeanProperty per distinct upper-cased Java name. Each property is kept both in a lookup table
 * and in an ordered list. Later, loadMethodsFromProps has each property generate its methods into
 * a class declaration, using a cache to skip properties already done for the same model.
 * populateMethods adds flower-based methods built by createMethodDeclaration.
 * getBeanPropertyByMethodName maps accessor names back to properties through the same upper-cased
 * keys.
 */
package com.cyvonor.sqlserver.wizard.node;

import com.cyvonor.editor.javamodel.IClassDeclaration;
import com.cyvonor.editor.javamodel.IJavaModel;
import com.cyvonor.editor.javamodel.IMethodDeclaration;
import com.cyvonor.editor.javamodel.IParameter;
import com.cyvonor.editor.javamodel.beans.BeanInfoNotFoundException;
import com.cyvonor.editor.javamodel.beans.IBeanInfo;
import com.cyvonor.editor.javamodel.beans.IBeanProperty;
import com.cyvonor.otd.forest.OtdBranch;
import com.cyvonor.otd.forest.OtdFlower;
import com.cyvonor.otd.forest.OtdFlowerMap;
import com.cyvonor.otd.forest.OtdMetaContainer;
import com.cyvonor.otd.forest.OtdNameValueType;
import com.cyvonor.otd.forest.OtdPetal;
import com.cyvonor.otd.forest.OtdPetalList;
import com.cyvonor.otd.forest.OtdSeed;
import com.cyvonor.otd.forest.OtdThorn;
import com.cyvonor.otd.forest.OtdThornMap;
import com.cyvonor.otd.forest.OtdTree;
import com.cyvonor.otd.forest.OtdVine;
import com.cyvonor.otd.forest.OtdWood;
import com.cyvonor.otd.forest.OtdWoodList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This is an BeanInfo object representing an array of IBeanProperty objects.
 * These correspond to the public getter/setter methods.
 *
 */
public class OtdBeanInfo implements IBeanInfo {
	public static final String GETTER_PREFIX = "get";
	public static final String SETTER_PREFIX = "set";
	public static final String HAS_PREFIX = "has";
	public static final String COUNT_PREFIX = "count";
	
	private OtdBeanProvider mProvider;
	private OtdMetaContainer mContainer;
	private OtdWood mOtdWood;
	/**
	 * Holds the properties keyed by upper-cased Java name, and method-name lookups fold case the
	 * same way.
	 */
	private Hashtable mPropTable;
	/**
	 * Holds the same properties in the order their children were first met.
	 */
	private List mPropList;
	/**
	 * Keys are the full class name joined to the property name, and the values are unused empty
	 * strings. A present key means that property's methods were already generated.
	 */
	private Map mCache;
	
	/**
	 * Creates the bean info and loads its properties from the OtdWood.
	 *
	 * @param otdWood
	 */
	public OtdBeanInfo(OtdBeanProvider provider, OtdMetaContainer container, OtdWood otdWood) throws BeanInfoNotFoundException {
		mContainer = container;
		mOtdWood = otdWood;
		mPropTable = new Hashtable();
		mProvider = provider;
		mPropList = new ArrayList();
        mCache =  new HashMap();
		loadProps();
	}
	
	  /**
	   * The hash is derived from the wood alone, matching equals, which compares only mOtdWood. It
	   * is 0 when there is no wood.
	   */
	  public int hashCode() {
	    int hashCode = 0;
	    if (mOtdWood != null) {
	      hashCode ^= mOtdWood.hashCode();
	    }
	    return hashCode;
	  }
	/**
	 * @see com.cyvonor.editor.javamodel.beans.IBeanInfo#getBeanProperties()
	 */
	public Collection getBeanProperties() {
		// Returns the stored list itself, so changes made by callers affect this bean info.
		return mPropList;
	}

	/**
	 * Returns the property addressed by a get/set/has/count method name, or null.
	 */
	public IBeanProperty getBeanPropertyByMethodName(String methodName) {
		// Strips three letters for get, set or has and five for count, then folds case:
		// "getCustomerId" gives "CustomerId" and the key "CUSTOMERID". A bare prefix such as "get"
		// leaves a blank rest and yields null. Any name that only begins with a prefix, such as
		// "settle", is also stripped and looked up as "TLE".
		if (methodName.startsWith (GETTER_PREFIX) ||
			methodName.startsWith(SETTER_PREFIX) || methodName.startsWith(HAS_PREFIX)){
            methodName = methodName.substring(3);
			if (methodName == null || methodName.trim().length() == 0){
				return null;
			}
			return (IBeanProperty) mPropTable.get(methodName.toUpperCase());
		}
        else if (methodName.startsWith(COUNT_PREFIX)){
            methodName = methodName.substring(5);
            if (methodName == null || methodName.trim().length() == 0){
                return null;
            }
            return (IBeanProperty) mPropTable.get(methodName.toUpperCase());
        }
		else {
			return null;
		}
	}

	/**
	 * @see Object#equals(Object)
	 */
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (!(obj instanceof OtdBeanInfo)) {
			return false;
		} else if (obj == this) {
			return true;
		} else {
			OtdBeanInfo info = (OtdBeanInfo) obj;
			// Two infos are equal when their woods are equal, whatever their provider or
			// container.
			return info.mOtdWood.equals(mOtdWood);
		}
	}
	public void populateMethods (IClassDeclaration decl){
		System.out.println("populateMethods in classDecl " + decl);
		if (mOtdWood == null){
			System.out.println("otd wood is null");
			return;
		}
		
		OtdWoodList childrenNodes = null;
		// A vine contributes the children of the wood it references, and only one level of
		// reference is followed here.
		if (mOtdWood.getType() == OtdWood.VINE){
			childrenNodes = ((OtdVine) mOtdWood).getRef().getChildren ();
		}
		else {
			childrenNodes = mOtdWood.getChildren();
		}
        
		if (childrenNodes == null) {
            System.out.println("childrenNodes is null");
			return;
		}
		
		Iterator iterator = childrenNodes.iterator();
        System.out.println("OtdWood type = " + mOtdWood.getType());
        System.out.println("OtdTree = 1");
		// For a root tree, flowers attached directly to it are added as plain methods, without the
		// non-bean flag set further down.
		if (mOtdWood.getType() == OtdWood.TREE){//handle those root level functions 
            //which should be included in the method list
            OtdTree otdTree = (OtdTree) mOtdWood;
            OtdFlowerMap flowerMap = otdTree.getOtdFlowerMap();
            if (flowerMap != null){
                Iterator iter = flowerMap.values().iterator();
                while(iter.hasNext()){
                    OtdWood child = (OtdWood) iter.next();
                    System.out.println("child is " + child.getClass() + ", name == " + child.getName());
                    if (child instanceof OtdFlower) {
                        IMethodDeclaration method = createMethodDeclaration((OtdFlower) child, decl);
                        decl.addMethod(method);
                    }
                }
            }
        }
		while (iterator.hasNext()) {
			OtdWood otdWood = (OtdWood)iterator.next();
            System.out.println("otdWood is " + otdWood.getClass() + ", name == " + otdWood.getName());
			// Flowers under a child branch named exactly "methods", or under a nested tree, are
			// added and flagged as non-bean-property methods.
			if ((otdWood instanceof OtdBranch && "methods".equals(otdWood.getName())) ||
                otdWood instanceof OtdTree ) {
				OtdBranch branch = (OtdBranch)otdWood;
				OtdFlowerMap flowerMap = branch.getOtdFlowerMap();
				System.out.println(">>>otd method branch has child " + flowerMap + " size is " + (flowerMap == null ? 0 : flowerMap.size()));
				if (flowerMap != null){					
					Iterator iter = flowerMap.values().iterator();
					while (iter.hasNext()){
						OtdWood child = (OtdWood)iter.next();
                        System.out.println("child is " + child.getClass() + ", name == " + child.getName());
						if (child instanceof OtdFlower){
							IMethodDeclaration method = createMethodDeclaration((OtdFlower)child, decl); 
							method.setNonBeanPropertyMethod(true);
							decl.addMethod(method);
						}
					}
				}
				
			}
		}
	}
	
	public String toString(){
		StringBuffer buffer = new StringBuffer();
		Iterator iter = getBeanProperties().iterator();
		while (iter.hasNext()){
			// The cast holds because loadProps puts only OtdBeanProperty objects into the list.
			OtdBeanProperty prop = (OtdBeanProperty)iter.next();
			buffer.append(prop);
			buffer.append("\n");
		}
		return buffer.toString();
	}
	
	
	/**
	 * The method's name and return type come from the flower's Java name and type. Parameters come
	 * one per petal, in list order. The throws clause holds the Java types of the thorn map's
	 * values and is set only when at least one thorn exists.
	 */
	IMethodDeclaration createMethodDeclaration(OtdFlower flower, IClassDeclaration declaringClass){
		String methodName = flower.getJavaName();
		String returnType = flower.getJavaType();
		OtdPetalList petalList = flower.getPetalList();
		
		List paramList = new ArrayList();
		IJavaModel javaModel = getJCModel();
		if (petalList != null){
			Iterator iter = flower.getPetalList().iterator();
			while (iter.hasNext()){
				OtdPetal petal = (OtdPetal)iter.next();
				String type = petal.getJavaType();
				String name = petal.getJavaName();

				IParameter parameter = javaModel.createParameter(null, type, name);
				paramList.add(parameter);
			}
		}
		IMethodDeclaration methodDecl = javaModel.createMethodDeclaration(declaringClass, null, returnType, methodName, paramList);
		// Binds the declaration to the provider's model, which loadMethodsFromProps later compares
		// by identity.
		methodDecl.setModel(javaModel);
		
		//create exceptions
		OtdThornMap otdThornMap = flower.getOtdThornMap();
		ArrayList expTypes = new ArrayList();
		if (otdThornMap != null){
			Iterator iter = otdThornMap.values().iterator();
			while (iter.hasNext()){
				OtdThorn thorn = (OtdThorn) iter.next();
				expTypes.add(thorn.getJavaType());
			}
		}
		if (expTypes != null && expTypes.size() > 0){
			String[] exceptions = new String[expTypes.size()];
			exceptions = (String []) expTypes.toArray(exceptions);
			methodDecl.setThrows(exceptions);
		}
		return methodDecl;
	}
	
	IJavaModel getJCModel(){
		return mProvider.getJCModel();
	}

	OtdBeanProvider getOtdBeanProvider(){
		return mProvider;
	}
	
	OtdMetaContainer getMetaContainer(){
		return mContainer;
	}
    
    /**
     * Returns true as soon as one method name of the class resolves to a known property. It
     * returns false for a null declaration or a null or empty method list.
     */
    boolean hasAnyBeanPropertyMethod(IClassDeclaration classDecl){
        if (classDecl == null){
            return false;
        }
        List methods = classDecl.getMethodList();
        if (methods != null){
            for (int i=0;i<methods.size();i++){
                String methodName = ((IMethodDeclaration)methods.get(i)).getName();
                IBeanProperty beanProp = getBeanPropertyByMethodName(methodName);
                if (beanProp != null){
                    return true;
                }
            }
        }
        return false;
    }
   
    /**
     * Before generating, the whole cache is dropped when the declaration belongs to another model,
     * has no methods, or has no method that maps to a property. In each of those cases every
     * property is regenerated.
     */
    void loadMethodsFromProps (IClassDeclaration classDecl){
        if (classDecl.getModel() != getJCModel() || classDecl.getMethodList().size() == 0
            || !hasAnyBeanPropertyMethod(classDecl)){
            mCache.clear();
        }
        Collection values = mPropTable.values();
        if (values != null) {
            Iterator iter = values.iterator();
            while (iter.hasNext()) {
                Object obj = iter.next();
                if (obj instanceof OtdBeanProperty) {
                    OtdBeanProperty beanProp = (OtdBeanProperty)obj;
                    // A property bound to a different model also clears the cache, forcing
                    // regeneration of this property and of any later one not yet cached again.
                    if (beanProp.getJCModel() != classDecl.getModel()){
                        mCache.clear();
                    }
                    if (mCache.containsKey(beanProp.getFullClassName() + beanProp.getName())){
                        continue;
                    }
                    beanProp.createMethodsFromProperty(classDecl);
                    // The key joins class name and property name with no separator.
                    mCache.put(beanProp.getFullClassName() + beanProp.getName(),"");
                }
            }
        }
    }
	/**
	 * Loads the bean properties from the children of the OtdWood.
	 * Vines are followed to the wood they refer to, and a fake tree
	 * is replaced by its first child.
	 *
	 * @throws BeanInfoNotFoundException if failed to find props for OtdWood
	 */
	private void loadProps() throws BeanInfoNotFoundException {
		// Without a wood there is nothing to describe, so construction fails.
		if (mOtdWood == null) {
			throw new BeanInfoNotFoundException("Otd Wood is null");
		}
		
		OtdWoodList childrenNodes = null;
		OtdWood wood = mOtdWood;
		// The loop continues until a non-vine is reached. A referenced fake tree is replaced by
		// its first child, which may itself be a vine and is then followed too.
		while (wood.getType() == OtdWood.VINE) {
			wood = ((OtdVine)wood).getRef();
			if (isFakeTree(wood)) {
				wood = wood.getFirstChild();
			}
		}
		childrenNodes = wood.getChildren();
		
		if (childrenNodes == null) {
			throw new BeanInfoNotFoundException("no children");
		}
		
		Iterator iterator = childrenNodes.iterator();
		while (iterator.hasNext()) {
			OtdWood otdWood = (OtdWood)iterator.next();
			String propName = otdWood.getJavaName();
			String displayName = otdWood.getName();
			// A child named "methods" in any case holds flowers that populateMethods handles, so
			// it never becomes a property.
			if (propName.equalsIgnoreCase("methods")) {
				continue;
			}
			// Only the first child with a given upper-cased Java name becomes a property, so
			// "Name" after "name" is skipped.
			OtdBeanProperty property = (OtdBeanProperty)mPropTable.get(propName.toUpperCase());
			if (property == null) {
				property = new OtdBeanProperty(this, displayName, propName, otdWood);
				property.setIsRepeating (otdWood.isRepeated());
				property.setIsOptional (otdWood.isOptional());
				// Read and write ability come from the wood's access flags.
				property.setCanRead(otdWood.hasAccess(OtdWood.ACCESS_READ));
				property.setCanWrite(otdWood.hasAccess(OtdWood.ACCESS_WRITE));
				
				mPropTable.put(propName.toUpperCase(), property);
				mPropList.add(property);
			}
		}
		
	}
	
	private boolean isFakeTree(OtdWood wood) {
		// The flag is read from the seed info of the container's origin under "fakeTree". A
		// Boolean is used as it is. A String counts as true only for "true" or "1", ignoring case.
		// Any other type or value, or a missing seed or entry, means false.
		OtdSeed seed = mContainer.getOtdOrigin().getOtdSeed(wood.getId());
		if (seed == null) {
			return false;
		}
		OtdNameValueType nvt = seed.getOtdSeedInfo("fakeTree");
		if (nvt != null) {
			Object value = nvt.getValue();
			if (value == null) {
				return false;
			}
			if (value instanceof Boolean) {
				return ((Boolean)value).booleanValue();
			}
			if (value instanceof String) {
				if ( ((String)value).equalsIgnoreCase("true") || 
                     ((String)value).equalsIgnoreCase("1")){
					return true;
                }
			}
		}
		return false;
	}
}
