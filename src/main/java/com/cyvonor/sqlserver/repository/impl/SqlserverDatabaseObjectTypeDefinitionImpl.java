package com.cyvonor.sqlserver.repository.impl;

import com.cyvonor.bpms.common.ServiceFailedException;
import com.cyvonor.bpms.common.integration.model.wsdlproducer.WSDLDefinitionsImm;
import com.cyvonor.bpms.common.integration.model.wsdlproducer.WSDLDocumentImm;
import com.cyvonor.bpms.common.integration.model.wsdlproducer.WSDLProducer;
import com.cyvonor.bpms.common.model.QName;
import com.cyvonor.bpms.common.model.wsdl.Binding;
import com.cyvonor.bpms.common.model.wsdl.PortType;
import com.cyvonor.bpms.common.model.wsdl.WSDLDefinitions;
import com.cyvonor.bpms.common.model.wsdl.WSDLDocument;
import com.cyvonor.bpms.common.model.wsdl.extensions.ExtensibilityElement;
import com.cyvonor.bpms.common.repository.EInsightManager;
import com.cyvonor.model.database.DBConnectionDefinition;
import com.cyvonor.model.database.DBTable;
import com.cyvonor.model.database.DatabaseModel;
import com.cyvonor.model.database.JDBCConnectionProvider;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryObject;
import com.cyvonor.sqlserver.builder.dbmodel.DBObjectImpl;
import com.cyvonor.sqlserver.builder.dbmodel.DBObjectModel;
import com.cyvonor.sqlserver.builder.dbmodel.DBPSObject;
import com.cyvonor.sqlserver.builder.dbmodel.DatabaseModelFactory;
import com.cyvonor.sqlserver.builder.dbmodel.DatabaseObjectFactory;
import com.cyvonor.sqlserver.repository.SqlserverDatabaseObjectTypeDefinition;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Repository object type definition for a SQL Server database. It builds a database model and an
 * object model from itself on demand, caches a WSDL document built from the stored static WSDL,
 * and opens JDBC connections. clearInternalState drops every cache.
 */
public class SqlserverDatabaseObjectTypeDefinitionImpl extends ObjectTypeDefinitionImpl
												  	implements   SqlserverDatabaseObjectTypeDefinition, JDBCConnectionProvider
{

    static final String  RCS_ID      = "$Id: SqlserverDatabaseObjectTypeDefinitionImpl.java,v 1.10 2006/01/24 03:19:11 cmbuild Exp $";
    public static final String WEB_SERVICES_DEFINITIONS = "WebServicesDefinitions";
    public static final String STATIC_WSDL = "staticWSDL";
    public static final String DEFAULT_DRIVER_CLASSNAME ="com.JaldeLor.sqlserver.jdbc.sqlserver.SQLServerDriver";

   
    private DatabaseModel modelImpl;  /* com.cyvonor.model.database.DatabaseModel for database model introspection */
    private DBObjectModel objmodelImpl; /* DBObjectModel for database object introspection */
    
    private WSDLDocument wsdlDoc = null;
    private WSDLDocumentImm wsdlDocumentImm = null;
    
public SqlserverDatabaseObjectTypeDefinitionImpl() { super();
}

public SqlserverDatabaseObjectTypeDefinitionImpl(String name) throws RepositoryException { 
    super(name);
}

public String getProjectElementType() throws RepositoryException {
    return "otd.SqlserverDatabaseObjectTypeDefinition";
}

public boolean isMessageable() throws RepositoryException {
	return false;
}

public String getIconURL() throws RepositoryException {
    return "com/cyvonor/sqlserver/wizard/images/OTD.png";
}

	/**
	 * If no model can be built, this falls back to the repository name. It returns null if that
	 * lookup fails too.
	 */
	public String getModelName() {
		if (modelImpl == null) {
			createDatabaseModel();
		}
        if (modelImpl != null)
            return modelImpl.getModelName();
        else {
            String name = null;
            try {
                name = getName();
            } catch (RepositoryException e) {
            	name = null;
            }
            return name;
        }
	}

	public String getModelDescription() {
		if (modelImpl == null)
			createDatabaseModel();
		return (modelImpl != null) ? modelImpl.getModelDescription() : "";
	}

	public DBConnectionDefinition getConnectionDefinition() {
		if (modelImpl == null)
			createDatabaseModel();
		return (modelImpl != null) ? modelImpl.getConnectionDefinition() : null;
	}

	public String getFullyQualifiedTableName(DBTable tbl) {
		if (modelImpl == null)
			createDatabaseModel();
		return (modelImpl != null) ? modelImpl.getFullyQualifiedTableName(tbl) : "";
	}

	public String getFullyQualifiedTableName(String table, String schema,
			String catalog) {
		if (modelImpl == null)
			createDatabaseModel();
		return (modelImpl != null) ? modelImpl.getFullyQualifiedTableName(table, schema,catalog) : "";
	}

	public RepositoryObject getSource() {
		return this;
	}

	public DBTable getTable(String fqTableName) {
		if (modelImpl == null)
			createDatabaseModel();
		return (modelImpl != null) ? modelImpl.getTable(fqTableName) : null;
	}

	public DBTable getTable(String tableName, String schemaName, String catalogName) {
		if (modelImpl == null)
			createDatabaseModel();
		return (modelImpl != null) ? modelImpl.getTable(tableName, schemaName, catalogName) : null;
	}

	public List getTables() {
		if (modelImpl == null)
			createDatabaseModel();
		return (modelImpl != null) ? modelImpl.getTables() : Collections.EMPTY_LIST;
	}

	/**
	 * Any failure leaves modelImpl null. The getters then return null, an empty string or an empty
	 * list, and every later call tries the transform again.
	 */
	private void createDatabaseModel(){
		try {
			modelImpl = DatabaseModelFactory.transform(this);
		} catch(Exception e) {
		}
	}

public boolean isVersionable() {
    return false;
}

/**
 * This rebuilds the object model on every call. It returns null if the model is missing or any
 * step throws. Otherwise each prepared statement becomes a map with keys "psName" (Java name) and
 * "ps" (SQL text). Objects that are not DBPSObject are skipped.
 */
public ArrayList getPreparedStmts(){
    ArrayList list = null;
    try{
	    createObjectModel();
	    if(objmodelImpl != null){
	        list = new ArrayList();	        
	        Iterator iter = objmodelImpl.getObjects().iterator();
	        while(iter.hasNext()){
	            DBObjectImpl obj = (DBObjectImpl)iter.next();
	            if(obj != null && obj instanceof DBPSObject){
	                DBPSObject psObject = (DBPSObject)obj;
	                Map map = new HashMap();
	                map.put("psName",psObject.getJavaName());
	                map.put("ps",psObject.getSqlText());
	                list.add(map);
	            }
	        }
	    }
	}catch(Exception e){
	    e.printStackTrace();
	}
    return list;
}

public String getNamespace(){
    if(objmodelImpl == null)
	    createObjectModel();
    return objmodelImpl.getNamespace();
}

public String getListenerPortType()
{
	if (objmodelImpl == null)
		createObjectModel();
	return objmodelImpl.getJavaName() + "_WebService";
}

private void createObjectModel(){
    try{
	    objmodelImpl = DatabaseObjectFactory.transform(this);
    }
    catch(Exception e){
    	e.printStackTrace();
    }
}

public String getModuleName() {
return "SQLSERVERADAPTER";
}

public void setModuleName(String moduleName)
{
    // module name is fixed; the argument is ignored
}
/**
 * Returns the WSDLDocumentImm for ths object.
 *
 * @return WSDLDocument WSDL doc immutable object.
 */
public WSDLDocumentImm getWSDLDocumentImm() throws ServiceFailedException {
	 // This returns null when no static WSDL is stored. The document is built once and cached
	 // until clearInternalState runs.
	 try {
        if ( (getStaticWSDL() == null) ||
             (getStaticWSDL().equals("")) ) {
            return null;
        }

        if ((wsdlDocumentImm == null)) {

                Repository rep = (Repository) getCUDTracker();
                EInsightManager eInsightManager = (EInsightManager) rep.getAPI("EInsightManager/SBYN200");
                // wsdlDoc outlives a build that failed before wsdlDocumentImm was set, so a retry
                // loads into the same document.
                if (wsdlDoc == null)
                		wsdlDoc = eInsightManager.createWSDLDocument();
                wsdlDoc.load(new StringReader(getStaticWSDL()));
                wsdlDoc.setWSDLProducer(this);

                // Bindings are created before external WSDLs are imported. Only this document's
                // own port types get bindings.
                createBindings(wsdlDoc);
                Collection otdCollection = getExternalObjectTypeDefinitions();
                if ((otdCollection != null) && (otdCollection.size() != 0))
                    wsdlDoc = importExternalOTDsWSDLDocumentsInto(wsdlDoc, otdCollection);

                wsdlDocumentImm = eInsightManager.createImmutableDocument(wsdlDoc);
        }
        return wsdlDocumentImm;
    } catch (Exception e) {
        // Any failure, including the EInsightManager lookup, is wrapped. The cache stays null, so
        // the next call rebuilds.
        throw new ServiceFailedException("Can't generate exsvc WSDL document: ", e);
    }
}
/**
 * Only definitions that implement WSDLProducer and have a WSDL document are considered. Each one's
 * own WSDL document is fetched, which may build it. It is imported only when its "tns" namespace
 * URI is among the source's declared namespaces.
 */
private WSDLDocument importExternalOTDsWSDLDocumentsInto(WSDLDocument sourceWSDLDocument, Collection otdCollection) throws ServiceFailedException {

    Iterator it = otdCollection.iterator();
    WSDLDefinitions sourceWSDLDefs = sourceWSDLDocument.getDocumentDefinitions();
    Map sourceNameSpaceMap = sourceWSDLDefs.getNamespaces();

    while (it.hasNext()) {
        Object otd = it.next();
        if (otd instanceof WSDLProducer) {
            WSDLProducer  otdWSDLProducer   = (WSDLProducer) otd;
            WSDLDocumentImm otdWSDLdocumentImm = otdWSDLProducer.getWSDLDocumentImm();
            // A definition without a static WSDL has no document to import.
            if (otdWSDLdocumentImm == null) continue;
            WSDLDefinitionsImm otdWSDLDefs        = otdWSDLdocumentImm.getDocumentDefinitions();
            // containsValue matches namespace URIs, not prefixes.
            if (sourceNameSpaceMap.containsValue(otdWSDLDefs.getNamespace("tns"))) {
                sourceWSDLDefs.importWSDLDocumentImm(otdWSDLdocumentImm);
            }
        }
    }

    sourceWSDLDocument.setDocumentDefinitions(sourceWSDLDefs);
    return sourceWSDLDocument;
}

public String getStaticWSDL() throws RepositoryException {
        return (String) getPartOfProperty(STATIC_WSDL);
}

public void setStaticWSDL(String wsdl) throws RepositoryException {
	// Changing the static WSDL invalidates the cached WSDL and both models.
	setPartOfProperty(STATIC_WSDL, wsdl);
	
	//clear cached wsdl
	clearInternalState();
}

public void clearInternalState() {
	wsdlDoc = null;
    wsdlDocumentImm = null;
    modelImpl = null; 
    objmodelImpl = null; 
}

public boolean hasDefaultPartner()
{
	return false;
}

/**
 * Makes sure the target namespace has a prefix, then adds one binding per port type.
 */
private void createBindings(WSDLDocument wsdl){
	if (null!=wsdl){
		// Check for tns:
		String tnsPrefix = wsdl.getNamespacePrefix(wsdl.getTargetNamespace());
		if (null == tnsPrefix) {
			String prefix = "tns";
			int suffix = 0;
			// Picks the first unused prefix in the order tns, tns0, tns1, and so on. If tns and
			// tns0 are taken, tns1 is used.
			while(null != wsdl.getNamespace(prefix)) {
				prefix = "tns"+suffix++;
			}
			tnsPrefix = prefix;
			wsdl.setNamespace(tnsPrefix, wsdl.getTargetNamespace());
			}
		QName ewayBindingQN = new QName("urn:jaldelor:wsdl:extension:binding:eways", "eways", "binding");

		PortType pt = null;
		Binding binding = null;
		ExtensibilityElement extensElem = null;
		Iterator ptIter = wsdl.getDocumentDefinitions().getPortTypes().iterator();
		while(ptIter.hasNext()){
			pt = (PortType)ptIter.next();						
			//create binding for each portType
			binding = wsdl.createBinding();
			wsdl.getDocumentDefinitions().addBinding(binding);
			// The binding type is the qualified port type name, for example "tns:Query".
			binding.setType(tnsPrefix+":"+pt.getName());
			extensElem = wsdl.createExtensibilityElement();
			binding.addExtensibilityElement(extensElem);
			extensElem.setElementType(ewayBindingQN);
			// Tags the binding with this module's name, which is always "SQLSERVERADAPTER".
			extensElem.setOtherAttributes("type", getModuleName());
		}
	}
}

     /**
      * Tries the configured driver first. Only ClassNotFoundException triggers the fallback to the
      * default driver; other exceptions propagate. When the configured name already is the
      * default, the ClassNotFoundException is dropped, and the failure shows up at
      * DriverManager.getConnection instead.
      */
     private void registerDriver(ClassLoader cl)throws Exception{
        String driverClassName = getJDBCDriverClassName() ;
        try{// lets try user first choice
            registerDriver(driverClassName, cl);
        }catch(ClassNotFoundException cne){
            if(! driverClassName.equals(DEFAULT_DRIVER_CLASSNAME)){
                registerDriver(DEFAULT_DRIVER_CLASSNAME, cl);
            }
        }
    }
	private Class registerDriver(String driverClassName, ClassLoader cl) throws Exception {
        if (null != cl) {
            // Initializing the class runs the driver's static registration with DriverManager.
            // With a null loader, the caller's class loader is used.
            return Class.forName(driverClassName,true, cl);
        } else {
            return Class.forName(driverClassName);
        }

    }

	/*************************************************************
	 *  JDBCConnectionProvider implementation
	 *************************************************************/
	
	/**
	 *  Return the JDBC driver class name.
	 *  This method returns the default driver class name if null is found at database connection definition
	 * 
	 *  @return	String, the fully qualified name of the JDBC driver
	 *                  class. <P>
	 *  @exception RepositoryException Throws if failed to get connection definition
	 */
	public String getJDBCDriverClassName() throws RepositoryException {
		DBConnectionDefinition  cd = getConnectionDefinition();
		String dClassName=null;
		if(cd!=null)
			dClassName=cd.getDriverClass();
		// This never returns null. A missing connection definition or driver class yields
		// DEFAULT_DRIVER_CLASSNAME.
		return (dClassName == null) ? DEFAULT_DRIVER_CLASSNAME : dClassName ;
	}
	
  
    /**
     *  Return JDBC driver class name list, which contains only the jdbc driver class name.
     *
     * @return List, jdbc driver name list.
     *  @exception RepositoryException Throws if failed to get connection definition
     */
   
	public List getJDBCDriverClassNames() throws RepositoryException{
		
	   ArrayList list= new ArrayList();
	   
	   String dClassName=getJDBCDriverClassName();
	   
	   if(dClassName!=null)
	   		list.add(dClassName);
	   return list;
	  
	}
	
  
    /**
     *  Return the JDBC driver type.
     * 
     *  @return	int Always returns type 4.
     */
   
	public int getJDBCDriverType() throws RepositoryException {
		// Returns 4 whatever driver is configured.
		return 4;
	}
	
   
	/**
	 *  Return the JDBC driver type.
     * 
	 *  @param driverClassName:  String, jdbc driver name 
	 *  
	 *  @return	int type 4.
	 */
	
	public int getJDBCDriverTypes(String driverClassName) throws RepositoryException{

		return 4;
	}
	
	
    /**
     *  Return the JDBC Connection configured in the Connection Definition.
     *  This method depends on connection URL setting. id/password are optional. Caller is responsible
     *  for closing the connection
     * 
     *  @return Connection created JDBC connection  based on the definition <P>
     *
     *  @exception RepositoryException when connection can not be got back
     *  <P>
     *
     *  @see #getJDBCConnection(Properties)
     *  @see #getJDBCConnection(String, String, String)
     */
	
	public Connection getJDBCConnection() throws RepositoryException {
		return getJDBCConnection((ClassLoader)null);
	}
	public Connection getJDBCConnection(ClassLoader cl) throws RepositoryException {
        Connection conn = null;
        String url=null,id=null,pswd=null;
        try {
        	registerDriver(cl);
	  
        	DBConnectionDefinition  cd = getConnectionDefinition();
        	url = cd.getConnectionURL();
        	id = cd.getUserName();
        	pswd = cd.getPassword();
			// A null or empty user id connects with the URL alone, and the password is not used.
			if (id!=null && !("".equals(id))) {
			    conn = DriverManager.getConnection(url, id, pswd);
			} else {
			    conn = DriverManager.getConnection(url);
			}
			return conn;
        } catch (Exception ex) {
            throw new RepositoryException(ex);
        } 
	}
	
	
    /**
     *  Return the JDBC Connection configured in the Connection Definition.
     *  This method depends on connection URL setting.  Caller is responsible
     *  for closing the connection
     * 
     * @param props:  Properties Name/value pairs used to make the 
     *                JDBC connection to the database. The
     *                property name(s) depends on the JDBC driver
     *                used. Generally, you set the user id and
     *                password using 'user' and 'password'
     *                properties.
     *
     * @return Connection created JDBC connection  based on the definition <P>
     *
     *  @exception RepositoryException when connection can not be got back
     *  <P>
     *
     *  @see #getJDBCConnection()   
     *  @see #getJDBCConnection(String, String, String)
     */
	public Connection getJDBCConnection(Properties props) throws RepositoryException {
		return getJDBCConnection(props, (ClassLoader)null);
	}
	
	public Connection getJDBCConnection(Properties prop, ClassLoader cl) throws RepositoryException {
        try {
        	registerDriver(cl);

        	DBConnectionDefinition  cd = getConnectionDefinition();
        	String jdbcUrl = null;
        	if (cd != null)
        		jdbcUrl = cd.getConnectionURL();
        	if (jdbcUrl == null) 
        		throw new RepositoryException("JDBC URL not set");

			// Credentials come only from props. The URL must be set in the connection definition.
			return DriverManager.getConnection(jdbcUrl, prop);
        } catch (RepositoryException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new RepositoryException(ex);
        } 
	}
	
	
    /**
     *  Return a JDBC Connection for the given URL and credentials.
     *  Caller is responsible for closing the connection
     * 
     * 
     *  @param jdbcUrl:      String, given JDBC URL
     *	@param uid:            String, id string
     *	@param pswd:          String, password string
     *
     *  @return Connection created JDBC connection <P>
     *
     *  @exception RepositoryException when connection can not be got back
     *  <P>
     *
     *  @see #getJDBCConnection(Properties)
     *  @see #getJDBCConnection()
     */
	public Connection getJDBCConnection(String jdbcUrl, String uid, String pswd) throws RepositoryException {
		return getJDBCConnection(jdbcUrl, uid, pswd, (ClassLoader)null);
	}
	public Connection getJDBCConnection(String jdbcUrl, String uid, String pswd, 
	                                    ClassLoader cl) throws RepositoryException {
        try {
        	// The URL and credentials come from the arguments. The driver class still comes from
        	// the connection definition.
        	registerDriver(cl);
			return DriverManager.getConnection(jdbcUrl, uid, pswd);
        } catch (RepositoryException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new RepositoryException(ex);
        } 		
	}
}
