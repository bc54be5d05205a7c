/*
 * Turns links to the Sqlserver external application into deployable artifacts and checks those
 * links. For each link, createCodelets works out the direction: a connector at the source end
 * means inbound. It then returns a list with at most one of four inner codelets: collaboration
 * outbound, generic outbound, business-process outbound, or inbound listener. The framework drives
 * each codelet in order: preFileGeneration registers a transaction object, generateFiles adds
 * library jars, OTD classes and an adapter archive, then postFileGeneration and the
 * deployment-profile methods run. Codelets share generated OTDs through framework properties keyed
 * "SQLSERVER_" plus the OTD's OID. Codelets also read the factory's own codegen and resRefManager
 * fields.
 */
package com.cyvonor.sqlserver.codegen;

import com.cyvonor.bpms.common.model.XMLNode;
import com.cyvonor.bpms.common.model.bpel.Invoke;
import com.cyvonor.bpms.common.model.bpel.Receive;
import com.cyvonor.bpms.common.repository.BusinessProcessRepositoryObject;
import com.cyvonor.codegen.framework.model.CodeGenException;
import com.cyvonor.codegen.framework.model.CodeGenFileSystem;
import com.cyvonor.codegen.framework.model.CodeGenFramework;
import com.cyvonor.codegen.framework.model.CodeletFactory;
import com.cyvonor.codegen.framework.model.DeploymentProfileMgrCodelet;
import com.cyvonor.codegen.framework.model.ErrorBundle;
import com.cyvonor.codegen.framework.model.ErrorEntry;
import com.cyvonor.codegen.framework.model.FileGeneratorCodelet;
import com.cyvonor.codegen.framework.model.OTDGenerator;
import com.cyvonor.codegen.framework.model.ObjectNameGenerator;
import com.cyvonor.codegen.framework.model.ValidationCodelet;
import com.cyvonor.codegen.framework.model.Validator;
import com.cyvonor.codegen.framework.model.XAAObject;
import com.cyvonor.codegen.framework.model.util.AntTasksWrapper;
import com.cyvonor.codegen.framework.model.util.DeploymentProfileGenerator;
import com.cyvonor.codegen.framework.model.util.VelocityHelper;
import com.cyvonor.codegen.framework.runtime.DeployedElementName;
import com.cyvonor.codegen.frameworkImpl.model.util.CodeGenHelperImpl;
import com.cyvonor.configuration.IConfiguration;
import com.cyvonor.configuration.factory.Factory;
import com.cyvonor.configuration.factory.FormatException;
import com.cyvonor.connector.appconn.common.ApplicationConnectionException;
import com.cyvonor.connector.appconn.db.DbOtd;
import com.cyvonor.connector.codegen.common.EwayModelsConfigUtil;
import com.cyvonor.connector.codegen.common.EwayOtdInfo;
import com.cyvonor.connector.codegen.common.ManageableEwayCodelet;
import com.cyvonor.connector.codegen.common.ProjectInfoUtil;
import com.cyvonor.connector.codegen.common.RARGenerator;
import com.cyvonor.connector.codegen.common.ResourceRef;
import com.cyvonor.connector.codegen.common.ResourceRefManager;
import com.cyvonor.connector.framework.util.ConfigurationHelper;
import com.cyvonor.connector.persistence.bpel.PersistableMessage;
import com.cyvonor.connector.repository.EWayConfiguration;
import com.cyvonor.connector.repository.ExternalApplication;
import com.cyvonor.connector.repository.ExternalApplicationType;
import com.cyvonor.connector.repository.ExternalType;
import com.cyvonor.deployment.repository.ProjectDeployment;
import com.cyvonor.eways.utils.template.TemplateUtils;
import com.cyvonor.eways.utils.template.TemplateVersion;
import com.cyvonor.guirepositorymanager.GUIRepositoryManager;
import com.cyvonor.jce.repository.JavaCollaborationDefinition;
import com.cyvonor.jce.repository.JavaCollaborationDefinitionParameter;
import com.cyvonor.logicalhost.repository.IntegrationServer;
import com.cyvonor.model.common.Module;
import com.cyvonor.model.common.ModuleManager;
import com.cyvonor.model.common.ObjectTypeDefinition;
import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.model.common.cme.AbstractApplicationDefinition;
import com.cyvonor.model.common.cme.CMLink;
import com.cyvonor.model.common.cme.CMNode;
import com.cyvonor.model.common.cme.Connectable;
import com.cyvonor.model.common.cme.ConnectorConfiguration;
import com.cyvonor.model.common.cme.ConnectorNode;
import com.cyvonor.model.common.cme.Deployable;
import com.cyvonor.model.common.cme.Port;
import com.cyvonor.model.common.cme.PortType;
import com.cyvonor.model.common.cme.ProcessingDefinition;
import com.cyvonor.model.common.cme.ProcessingNode;
import com.cyvonor.otd.codegen.CodeGeneratorFactory;
import com.cyvonor.otd.codegen.Generator;
import com.cyvonor.otd.forest.OtdContext;
import com.cyvonor.otd.forest.OtdMetaContainer;
import com.cyvonor.otd.forest.provider.OtdCommonModule;
import com.cyvonor.otd.runtime.OtdMeta;
import com.cyvonor.otd.runtime.OtdRoot;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.file.FileManager;
import com.cyvonor.sqlserver.repository.SqlserverDatabaseObjectTypeDefinition;
import com.cyvonor.sqlserver.repository.impl.SqlserverDatabaseObjectTypeDefinitionImpl;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;

/**
 * 
 * SQLSERVER EWay codegen factory class.
 *  
 * 
 */
public class SqlserverEWayCodeletFactory implements CodeletFactory, Validator, OTDGenerator {

  /**
   * Combined with STC_PREFIX and the codelet's local name to form the listener MDB class name. For
   * a local part "lnk" the result is "STC_MDB__lnk": the double underscore appears because this
   * prefix already ends in one and another is inserted between them.
   */
  private static final String MDB_PREFIX = "MDB_";

  /**
   * Localized message bundle, loaded once in the static initializer. Most exceptions and warnings
   * raised here take their text from it, followed by the key itself in parentheses, for example
   * "...(ERROR_CREATE_RARPACKAGE)", so a log line names the key even when the translation is
   * vague.
   */
  private static ResourceBundle cMessages;

  private static final String STC_PREFIX = "STC";

  /**
   * Handed to RARGenerator by the codelets' validate methods through getAntWrapper. The
   * generateRarFile methods do not use it; they ask the framework for a new wrapper each time.
   */
  private AntTasksWrapper antWrapper;

  private VelocityHelper velocityHelper;

  /**
   * The deployable under validation. It is set by validate before any check and reset to null in
   * its finally block. processValidationError reads it to attach each error entry to the
   * deployable and to its parent connectivity map.
   */
  private Deployable cfDeployable;

  /**
   * Bundle name passed to the framework's resource-bundle utility when a validation message code
   * is turned into text. A code with no message there is reported verbatim.
   */
  private static final String VALIDATION_BUNDLE = "com.cyvonor.connector.sqlserveradapter.resource.ValidationBundle";  

  /**
   * Module name of the external application type that marks a connector as Sqlserver. Both
   * isSQLServerExtAppName and createCodelets compare against it exactly and case-sensitively; any
   * other module name is ignored by this factory.
   */
  private static final String EXT_APP_SQLSERVER = "SQLSERVERADAPTER";

  private static final String MBEAN_DOMAIN = "JaldeLor";

  private static final String MBEAN_NAME_SUFFIX_INBOUND = ",type=Inbound";

  /**
   * Framework of the current call. createCodelets sets it and leaves it set; validate sets it and
   * resets it to null on exit. The inner codelets read this field in getNodeName,
   * preFileGeneration and generateRarFile, so those methods see whichever framework the factory
   * stored last, not the one passed to the codelet.
   */
  private CodeGenFramework codegen;

  private Logger logger = Logger.getLogger(
      "STC.eWay.DB.Sqlserver." + getClass().getName());

  /**
   * Deployment from the most recent createCodelets call; it is passed into every codelet built by
   * that call.
   */
  private ProjectDeployment projDeploy;

  /**
   * One manager per factory instance. Each outbound codelet asks it for a ResourceRef and an
   * environment element name. artifactExists on that reference decides whether the codelet builds
   * and registers an adapter archive or only computes its MBean name.
   */
  protected ResourceRefManager resRefManager = new ResourceRefManager();

  static {
  	
	// Resolves the bundle for the JVM default locale when the class loads.
	// ResourceBundle.getBundle throws MissingResourceException if no bundle is found, which fails
	// class initialization and makes every later use of the factory fail.
	Locale locale=Locale.getDefault();
    cMessages = ResourceBundle.getBundle("com/cyvonor/sqlserver/codegen/Bundle",locale);  
  }

  private static int m_localTransInd=0;
  
  /**
   * Sets the compile attributes.
   *
   * @param partFolder deployment part folder
   * @param otdClassPath OTD jar file path
   */
  private void setCompileAttributes(
      CodeGenFileSystem.CodeGenFolder partFolder,
    final List otdClassPath) {
    // Rebuilds the folder's compile attributes so that each given OTD path is appended to the
    // extension directories. The codelets use this when an OTD was already generated into another
    // folder. Every getter except getExtDirs delegates to the attributes object captured here.
    final CodeGenFileSystem.CompileAttributes compAttr =
        partFolder.getCompileAttributes();

    // No existing attributes means there is nothing to extend, so the folder is left as it is.
    if (compAttr == null)
      return;

    String extDirs = compAttr.getExtDirs();
    // Paths are appended only when extension directories are already set; with null extDirs the
    // replacement still reports null. Example: extDirs "/lib" plus paths "/a" and "/b" gives
    // "/lib:/a:/b" where the path separator is a colon.
    if (extDirs != null) {
      for (Iterator pathIter = otdClassPath.iterator();
          pathIter.hasNext();) {
        String otdPath = (String) pathIter.next();
        extDirs += System.getProperty("path.separator") + otdPath;
      }
    }

    // A final copy is needed so the anonymous attributes class below can capture the joined
    // string.
    final String completeExtDirs = extDirs;

    partFolder.setCompileAttributes(
        new CodeGenFileSystem.CompileAttributes() {
          public String getClassPath() {
            return compAttr.getClassPath();
          }

          public String getCompilerVersion() {
            return compAttr.getCompilerVersion();
          }

          public String getDestDir() {
            return compAttr.getDestDir();
          }

          public String getExtDirs() {
            return completeExtDirs;
          }

          public String getSourceDir() {
            return compAttr.getSourceDir();
          }

          public boolean includeJ2EEEnvironment() {
            return compAttr.includeJ2EEEnvironment();
          }
        });
  }

  /**
   * Returns Ant task wrapper.
   *
   * @return Ant task wrapper
   */
  private AntTasksWrapper getAntWrapper() {
    return antWrapper;
  }

  /**
   * Returns velocity helper.
   *
   * @return velocity helper
   */
  private VelocityHelper getVelocityHelper() {
    return velocityHelper;
  }

  /**
   * Checks whether passed in external application name is the Sqlserver one.
   *
   * @param eatName external application module name
   * @return <code>true</code> in case the name is the Sqlserver external application name
   */
  private boolean isSQLServerExtAppName(String eatName) {
    // Null-safe because the constant is the receiver of equals: a null name from getExtAppName
    // simply yields false.
    return EXT_APP_SQLSERVER.equals(eatName);
  }

  /**
   * Returns external application type from external node.
   *
   * @param node node
   * @return external application type
   * @throws Exception in case of any error
   */
  private String getExtAppName(CMNode node) throws Exception {
    // Returns the module name of the external application type behind a connector node. It returns
    // null when the node is null, is not a ConnectorNode, has no connectable, or the connectable
    // is not an ExternalApplication. The validators call equals on the result only for the end
    // that validate has already confirmed is a Sqlserver connector, so the name is non-null there.
    if (null == node) {
      return null;
    }
    if (!(node instanceof ConnectorNode)) {
      return null;
    }
    Connectable connectable = ((ConnectorNode) node).getConnectable();

    if (null == connectable) {
      return null;
    }
    if (!(connectable instanceof ExternalApplication)) {
      return null;
    }
    return ((ExternalApplication)connectable).getExternalApplicationType().
                 getModuleName();
  }

  /**
   * Checks whether passed in external node is an Sqlserver external node.
   *
   * @param node node
   * @return <code>true</code> in case node is an Sqlserver external node
   * @throws Exception in case of any error
   */
  private boolean isSQLServerExternalNode(CMNode node)
      throws Exception {
    // True only for a connector node whose external application type module name is exactly
    // SQLSERVERADAPTER; null nodes and non-connector nodes give false.
    return isSQLServerExtAppName(getExtAppName(node));
  }

  /**
   * Creates OTD.
   *
   * @param rep           repository
   * @param targetDirectory target directory, where to save OTD files
   * @param otd           object type definition
   * @return Array of created OTD jar files
   * @throws CodeGenException failed to generate OTD jar
   */
  public File[] createOTDJars(Repository rep, File targetDirectory,
      ObjectTypeDefinition otd) throws CodeGenException {
    // Stays null unless the OTD is a SqlserverDatabaseObjectTypeDefinitionImpl, so any other OTD
    // type makes the method return null rather than an empty array.
    File []generatedFile = null;

    if (logger.isLoggable(Level.INFO)) {
      logger.fine(
          " *** SqlserverEWayCodeletFactory: " +
          "createOTDJar....");
    }

    CodeGenHelperImpl helper = new CodeGenHelperImpl();
    try {
      if (otd instanceof SqlserverDatabaseObjectTypeDefinitionImpl)
      {
        logger.fine(" *** otd class [" + otd.getClass().getName() + "]");
        ClassLoader classLoader =
            Thread.currentThread().getContextClassLoader();
        // The OTD context is built from the thread's context class loader, so the caller's thread
        // must carry a loader that can see the OTD providers.
        OtdContext context = OtdCommonModule.getOtdContext(rep, classLoader);

        // build project path for the selected otd.
        StringBuffer path = new StringBuffer(
            otd.getParentProject().getName());

        // Builds the repository path by walking up the parent projects and inserting each name at
        // the front. For OTD "Orders" in project "Sub" under "Top", the buffer goes "Sub", then
        // "Top/Sub", and becomes "Top/Sub/Orders" after the append below.
        Project parent = otd.getParentProject().getParentProject();
        while (parent != null) {
          path.insert(0, parent.getName() + "/");
          parent = parent.getParentProject();
        }

        String projectpath = new String(path.append("/"+otd.getName()));

        logger.severe(" *** projectpath [" + projectpath
            + "]");

        // The generator type comes from the looked-up OTD's own type, and it writes its output
        // into the caller's target directory.
        OtdMetaContainer omc = context.lookUpOtd(projectpath);
        Generator gen = CodeGeneratorFactory.createCodeGenerator(
            omc.getOtdType(), Thread.currentThread().getContextClassLoader());
        gen.generate(omc, targetDirectory);
        
        //otd Jar file...
        File otdFile = new File(targetDirectory, omc.getOtdName() + ".jar");

        // Each helper call locates the jar that holds the named class on this class's loader. The
        // returned array lists the OTD jar first, followed by five runtime API jars that code
        // compiled against the OTD also needs.
        File fwrunapiJar = helper.getJar(getClass().getClassLoader(),
        	OtdMeta.class.getName());
        File dbappconnapiJar = helper.getJar(getClass().getClassLoader(),
            DbOtd.class.getName());
        File ewayloggerapiJar = helper.getJar(getClass().getClassLoader(),
            com.cyvonor.connector.logging.Logger.class.getName());
        File ewaypersistenceapiJar = helper.getJar(getClass().getClassLoader(),
      		PersistableMessage.class.getName());
        File appconnapiJar = helper.getJar(getClass().getClassLoader(),
            ApplicationConnectionException.class.getName());

        generatedFile = new File[] {
        		otdFile, fwrunapiJar,  dbappconnapiJar,
        		ewayloggerapiJar, ewaypersistenceapiJar, appconnapiJar
        };
      }
}
    catch (Exception ex) {
      // Any failure, from lookup through generation and jar location, is wrapped so callers only
      // ever see CodeGenException.
      throw new CodeGenException(ex);
    }

    if (generatedFile != null && logger.isLoggable(Level.INFO)) {
      logger.fine("Returning [" + generatedFile.length +"]");

      for (int i= 0; i < generatedFile.length ; i++) {
        logger.fine("File location ["+ generatedFile[i].getAbsolutePath()
            +"]");
      }
    }

    return generatedFile;
  }

  /**
   * Process validation errors.
   *
   * @param errorBundle             error bundle
   * @param messageCode             error message id
   * @param params                  string substitutions for the error messages
   */
  private void processValidationError(ErrorBundle errorBundle,String messageCode,String params[]) {


    //  get error entry from the bundle. THis is an entry point in the validation framework.

	String errMsg = null;

	// The parameterized lookup is used only when substitutions exist; a null or empty array takes
	// the plain lookup.
	if ((params != null) && (params.length>0)) {
	      errMsg =codegen.
	      createResourceBundleUtil().
		    getMessage(VALIDATION_BUNDLE,messageCode,params);
	}
	else {
  	      errMsg =codegen.
	      createResourceBundleUtil().
		    getMessage(VALIDATION_BUNDLE,messageCode);
	}

	// Falls back to the raw message code so that a missing or empty translation still yields
	// readable text; for example, an untranslated "CFG_MISSING" is reported as "CFG_MISSING".
	if (errMsg==null || "".equals(errMsg))
	  errMsg = messageCode;

	logger.severe("Validation eror: "+ errMsg);

        // The entry is tied to cfDeployable and its parent connectivity map, which are only set
        // while validate is running. This method therefore relies on being called from within
        // validate.
        ErrorEntry err = codegen.createErrorEntry(
          codegen.createCodeGenHelper().getParentConnectivityMap(cfDeployable),
  	  cfDeployable, errMsg);

        errorBundle.addError(err);
  }

 

  /**
   * Validate outbound connections.
   *
   * @param link CMLink
   * @param errorBundle error bundle
   * @throws Exception in case of any error
   */
  private void validateOutboundConnection(CMLink link, ErrorBundle errorBundle)
      throws Exception {

    // Checks a link that ends at a Sqlserver connector. It must start at a processing node; when
    // that node is a Java collaboration, the collaboration port the link leaves from must be typed
    // with a Sqlserver OTD of the connector's own module. Problems are added to the bundle rather
    // than thrown, and only a missing processing node stops the remaining checks.
    CMNode sourceNode = link.getSourceNode();

    CMNode destNode = link.getDestinationNode();
    // check procession node
    if (!(null != sourceNode &&
          sourceNode instanceof ProcessingNode)) {
      // The second substitution is the connector's module name; destNode is the Sqlserver
      // connector because validate routed the link here.
      processValidationError(errorBundle, "PROCESSING_NODE_REQUIRED", 
		      new String[] {codegen.createCodeGenHelper().getDisplayName(link),
				    getExtAppName(destNode),
		      });

      return;
    }
    ProcessingDefinition procDef =
        ((ProcessingNode) sourceNode).getProcessingDefinition();
    if (procDef instanceof JavaCollaborationDefinition) {
      // The collaboration port is resolved by the link's source port name through the definition's
      // destination side, where its outgoing ports are listed.
      Port sourcePort = procDef.getDestination(link.
          getSourcePort());
      PortType portType = sourcePort.getPortType();
      
      if (!(portType instanceof SqlserverDatabaseObjectTypeDefinition)) {
        processValidationError(errorBundle, "SQLSERVER_OTD_REQUIRED", 
                               new String[] {codegen.createCodeGenHelper().getDisplayName(link),
					     getExtAppName(destNode),
                               });
      }
      else {
        SqlserverDatabaseObjectTypeDefinition ewOTDDef = (SqlserverDatabaseObjectTypeDefinition)
          portType;
        // Module names must match exactly. For example, an OTD from module "OTHERADAPTER" on a
        // link to a SQLSERVERADAPTER connector is reported with both names.
        if (!getExtAppName(destNode).equals(ewOTDDef.getModuleName())) {
          processValidationError(errorBundle, "SQLSERVER_OTD_TYPE_MISMATCH", 
                                 new String[] {codegen.createCodeGenHelper().getDisplayName(link),ewOTDDef.getModuleName(),
					       getExtAppName(destNode),
                                 });
        }
      }
    }
    else if (procDef instanceof BusinessProcessRepositoryObject) {
    }

  }

  /**
   *
   * Validates a deployable link that has an Sqlserver external node on either end.
   *
   * @param fw framework
   * @param deployment deployment
   * @param deployable deployable
   * @return error bundle
   */
  public ErrorBundle validate(CodeGenFramework fw, ProjectDeployment
			      deployment, Deployable deployable	)
  {

    // The bundle is created before the type check, so a non-link deployable gets an empty bundle
    // and passes.
    ErrorBundle errorBundle = fw.createErrorBundle();

    if (!(deployable instanceof CMLink)) {
      return errorBundle;
    }
    else {
      // Fields are set so processValidationError can reach the framework and the deployable; the
      // finally block resets them even when an exception escapes.
      this.codegen = fw;
      this.cfDeployable= deployable;
  }

    try {
          CMLink link = (CMLink) deployable;
          CMNode sourceNode = link.getSourceNode();
          CMNode destNode = link.getDestinationNode();
          // The source end is checked first, so a link with Sqlserver connectors at both ends is
          // validated as inbound. A link with neither end Sqlserver returns an empty bundle.
          if (isSQLServerExternalNode(sourceNode)) {
      // inbound connection
      validateInboundConnection(link, errorBundle);
          }
          else if (isSQLServerExternalNode(destNode)) {
      // outbound connection
      validateOutboundConnection(link, errorBundle);
      }
    }
    catch (Exception e) {
          // Any exception from the checks becomes an unchecked RuntimeException carrying the
          // localized ERROR_VALIDATE text, and the errors collected so far are not returned.
          logger.severe(MessageFormat.format(cMessages.getString(
        "ERROR_VALIDATE"), e.getLocalizedMessage()) );
          throw new RuntimeException(MessageFormat.format(cMessages.getString("ERROR_VALIDATE"), e.getLocalizedMessage()));
    }
    finally{
      this.codegen= null;
      this.cfDeployable = null;
    }
  	return errorBundle;
}

  /**
   * Validate that there is a valid configuration topology.
   * This means that configuration and version.
   *
   * @param link         link
   * @param extapp       external application node
   * @param errorBundle  error bundle
   * @throws Exception in case of any error
   */
  private void validateConfiguration(CMLink link, 
				       CMNode extapp, 
				       ErrorBundle errorBundle) 
    throws Exception  {

    // Reports a link whose eWay configuration is missing or empty, or whose template revision is
    // older than the connector module's seed revision for the same external type. The cast assumes
    // the link carries an EWayConfiguration; any other type throws ClassCastException to the
    // caller.
    final EWayConfiguration cfg = 
      (EWayConfiguration) link.getConnectorConfiguration();
    
    // The module is found through the GUI repository manager's active repository, not through the
    // framework's repository.
    Repository rep = GUIRepositoryManager.getActiveRepository();
    ModuleManager manager = (ModuleManager) 
      rep.getAPI("ModuleManager/SBYN900");
    Module module = manager.getModule(getExtAppName(extapp));
    

    String cfgStr = null;

    // A null configuration and null or empty configuration data produce the same CFG_MISSING
    // error, and both stop before the revision comparison.
    if (cfg == null) {
	processValidationError(errorBundle, "CFG_MISSING",
			       new String[] {codegen.createCodeGenHelper().getDisplayName(link)});
	return;
    } else {
      if ((cfgStr = cfg.getConfigurationData()) == null ||
	cfgStr.length() <= 0) {

	processValidationError(errorBundle, "CFG_MISSING",
			       new String[] {codegen.createCodeGenHelper().getDisplayName(link)});
	return;
      }
    }
    
    TemplateVersion cfgver = TemplateUtils.getRevision(cfg);
    TemplateVersion seedver = TemplateUtils.getRevision(module,
      cfg.getExternalType().getName());
    
    // Only an older configuration is an error; an equal or newer revision passes. The message
    // shows both revisions through String.valueOf.
    if (cfgver.olderThan(seedver)) {
      processValidationError(errorBundle, "CFG_NEEDS_MERGE",
			     new String[] {codegen.createCodeGenHelper().getDisplayName(link),
					   String.valueOf(cfgver),
					   String.valueOf(seedver)});
      return;
    }
  }
  
  /**
   * Validate inbound connections.
   *
   * @param link CMLink
   * @param errorBundle error bundle
   * @throws Exception in case of any error
   */
  private void validateInboundConnection(CMLink link,
      ErrorBundle errorBundle) throws Exception {
    // Mirror of the outbound check with the roles swapped. The link must end at a processing node;
    // for a Java collaboration, the incoming port named by the link's destination port must carry
    // a Sqlserver OTD of the connector's module. Unlike the outbound check, a definition that is
    // neither a collaboration nor a business process is reported as
    // UNSUPPORTED_PROCESSING_NODE_TYPE.
    CMNode sourceNode = link.getSourceNode();
    CMNode destNode = link.getDestinationNode();
    if (!(null != destNode && destNode instanceof ProcessingNode)) {
      processValidationError(errorBundle, "PROCESSING_NODE_REQUIRED", 
                             new String[] {codegen.createCodeGenHelper().getDisplayName(link), 
					   getExtAppName(sourceNode),
                             });
      return;
    }
    ProcessingDefinition procDef =
        ((ProcessingNode) destNode).getProcessingDefinition();
    if (procDef instanceof JavaCollaborationDefinition) {
      // Incoming collaboration ports come from getSource, matching the fact that data flows from
      // the connector into the collaboration.
      Port sourcePort = procDef.getSource(link.
          getDestinationPort());
      PortType portType = sourcePort.getPortType();
      
      if (!(portType instanceof SqlserverDatabaseObjectTypeDefinition)) {
        processValidationError(errorBundle, "SQLSERVER_OTD_REQUIRED", 
                               new String[] {codegen.createCodeGenHelper().getDisplayName(link), 
					     getExtAppName(sourceNode),
                               });
      }
      else {
        SqlserverDatabaseObjectTypeDefinition ewOTDDef = (SqlserverDatabaseObjectTypeDefinition)
          portType;
        if (!getExtAppName(sourceNode).equals(ewOTDDef.getModuleName())) {
          processValidationError(errorBundle, "SQLSERVER_OTD_TYPE_MISMATCH", 
                                 new String[] {codegen.createCodeGenHelper().getDisplayName(link),ewOTDDef.getModuleName(),
					       getExtAppName(sourceNode),
                                 });
        }
      }
    }
    else if  (procDef instanceof BusinessProcessRepositoryObject) {
    }
    else {
      processValidationError(errorBundle, "UNSUPPORTED_PROCESSING_NODE_TYPE", 
                             new String[] {codegen.createCodeGenHelper().getDisplayName(link)});
    }
  }
  /**
   * Creates codelet.
   *
   * @param projDeployment project deployment
   * @param deployable deployable
   * @return Collection of codelets
   * @throws CodeGenException failed to create codelet
   */
  public Collection createCodelets(ProjectDeployment projDeployment,
      Deployable deployable,
      CodeGenFramework codegenFramework) throws CodeGenException
  {
    // Result list. It stays empty for non-link deployables, for non-Sqlserver connectors and for
    // outbound caller types the branches below do not route.
    ArrayList al = new ArrayList();

    if (deployable instanceof CMLink) {
      // Stored on the factory because the codelets built below read the factory's codegen and
      // projDeploy instead of only their own copies.
      projDeploy = projDeployment;
      codegen = codegenFramework;
      CMLink link = (CMLink) deployable;
      String subjectName = null;
      ProcessingNode partnerNode = null;
      try {
        String projectName = projDeployment.getParentProject().getName();
        String deploymentName =projDeployment.getName();
        subjectName = deployable.getName();

        CMNode sourceNode= link.getSourceNode();
        CMNode destNode= link.getDestinationNode();

        Connectable connectable = null;

        boolean inbound = false;

        // Whichever end is a ConnectorNode decides the direction; the connector at the source
        // means inbound. The other end is cast to ProcessingNode, and if it is another node type
        // the ClassCastException handler reports WARN_CODEGEN_NODETYPE with the connector name.
        if ( sourceNode instanceof ConnectorNode ) {
          subjectName= sourceNode.getName();
          connectable = ( (ConnectorNode) (sourceNode)).getConnectable();
          partnerNode = (ProcessingNode)destNode;
          inbound = true;
        }
        else if ( destNode instanceof ConnectorNode ) {
          subjectName= destNode.getName();
          connectable = ( (ConnectorNode) (destNode)).getConnectable();
          partnerNode = (ProcessingNode)sourceNode;
          inbound = false;
        }
        else {
          // Neither end is a connector, so the link cannot belong to an eWay. The exception thrown
          // here is caught by the general handler below and rewrapped as
          // ERROR_CODEGEN_CREATE_EWAY.
          String msg = MessageFormat.format(cMessages.getString(
        	  "WARN_CODEGEN_LINK"), link.getName()) +
        	  "(WARN_CODEGEN_LINK)";

          logger.warning(msg);
          throw new CodeGenException(msg);
        }

        // The connector node's name becomes the external name used in projectId and handed to
        // every codelet.
        String externalName = subjectName;

      // find the people taking part in the link...
      String collaborationName = partnerNode.getName();

      if (connectable instanceof ExternalApplication)
      {
          logger.fine("Processing Connectable "+ connectable.getName());
          logger.fine("Connectable class : " +
              connectable.getClass().getName());

        // add more here if there are other connector applications...
          if (connectable instanceof ExternalApplication) {
          String extAppName =  ( (ExternalApplication) (connectable)).

       		getExternalApplicationType().getModuleName();

          // Connectors of other external application types fall through all branches, so the list
          // is returned empty.
          if (extAppName.equals(EXT_APP_SQLSERVER))   {

            // Context string for the codelets. Example: project "P", deployment "D", collaboration
            // "C" and connector "X" give "project=P,deployment=D,collab=C,external=X".
            String projectId = "project=" + projectName +
              ",deployment=" + deploymentName +
              ",collab=" + collaborationName +
              ",external="+ externalName;

            logger.fine("ProcessingDefinition is a Generic ");

	    ProjectInfoUtil projInfo = null;
	    try {
		    // ProjectInfoUtil failures are logged and rethrown. A CodeGenException thrown here is
		    // then rewrapped as ERROR_CODEGEN_CREATE_EWAY by the general handler below.
		    projInfo= new ProjectInfoUtil(projDeployment, partnerNode);
   		    projInfo.setExternalName(externalName);
	    }
	    catch (Exception e) {
		    logger.severe(e.getLocalizedMessage() + e.toString());
		    throw new CodeGenException(e);
	    }

	    String environmentName = projDeployment.getEnvironment().getName();

	    String logicalhostName = null;

	   // Looks up where the partner node is deployed in the current environment. When that lookup
	   // returns null, logicalhostName stays null and is passed on as null.
	   IntegrationServer is =  (IntegrationServer) projDeployment.
	      getDeployedElement(partnerNode,
		projDeployment.getEnvironment());
	    if (is != null)
	      logicalhostName = is.getParentLogicalHost().getName();
		

	     if (!inbound){
		    // outbound from a collaboration / bpel process
		    String portName = link.getSourcePort();
		    Port port = ((ProcessingNode)sourceNode).getProcessingDefinition().getDestination(portName);
		    PortType portType = null;
		    	// A missing port leaves portType null. That fails the instanceof test and sends
		    	// the link to the caller-type checks below.
		    	if (port != null)
			  	portType = port.getPortType();
			if (portType instanceof SqlserverDatabaseObjectTypeDefinition) {
				// With a Sqlserver OTD port, caller type 0 selects the collaboration codelet; any
				// other caller type gets the generic codelet.
				if( ((ProcessingNode)sourceNode).getProcessingDefinition().getCallerType()==0)
				{
					SqlserverEWayCodelet codelet = 
		    				new SqlserverEWayCodelet(
			    				codegen.getDeployedElementName(deployable), deployable,
			    				(ExternalApplication) connectable, 
			    				codegen, projDeploy, projectId,
			    				partnerNode, projectName, 
			    				deploymentName, collaborationName, 
			    				externalName, environmentName,
			    				logicalhostName, projInfo);
					al.add(codelet);       	 
					return al;
				}else{
					logger.fine("ProcessingDefinition is a Generic");
					GenericSqlserverCodelet genericCodelet = new GenericSqlserverCodelet(
							codegen.getDeployedElementName(deployable), deployable,
							(ExternalApplication) connectable,  
							codegen, projDeploy, projectId,
							partnerNode, projInfo);
					al.add(genericCodelet);
					return al;
				}
		    	}else if(((ProcessingNode)sourceNode).getProcessingDefinition().getCallerType()==1){
				//BPEL..
				logger.fine("ProcessingDefinition is a BusinessProcessRepositoryObject ");
				SqlserverBPELCodelet codelet = new SqlserverBPELCodelet(
			    		codegen.getDeployedElementName(deployable), deployable,
			    		(ExternalApplication) connectable,  
			    		codegen, projDeploy, projectId,
			    		partnerNode, projectName, deploymentName, 
			    		collaborationName, externalName,  environmentName,
			    		logicalhostName ,projInfo);
				al.add(codelet);       	 
				return al;
			}else if(((ProcessingNode)sourceNode).getProcessingDefinition().getCallerType()==2){
				logger.fine("ProcessingDefinition is a AbstractApplicationDefinition ");
				GenericSqlserverCodelet genericCodelet = new GenericSqlserverCodelet(
						codegen.getDeployedElementName(deployable), deployable,
						(ExternalApplication) connectable,  
						codegen, projDeploy, projectId,
						partnerNode, projInfo);
				al.add(genericCodelet);
				return al;				

			}
              } else {
                // inbound
                InboundSqlserverBPELCodelet codelet = new InboundSqlserverBPELCodelet(
                    (BusinessProcessRepositoryObject)
                    partnerNode.getProcessingDefinition(),
                    codegen.getDeployedElementName(deployable),
                     deployable,
                    (ExternalApplication) connectable,
                    codegen,
                    projDeploy, projectId, projectName, deploymentName,
                    collaborationName,
                    externalName, environmentName,
                    logicalhostName,
		    partnerNode, projInfo);
                // Inbound links always produce the listener codelet. The partner's processing
                // definition is cast to BusinessProcessRepositoryObject, so an inbound link into
                // anything else raises ClassCastException, reported as WARN_CODEGEN_NODETYPE.
                al.add(codelet);
                return al;
              }// else
	     } // if
       } // if
    } // if
      } // try
    catch (ClassCastException e) {
    // Casting failures anywhere above, such as a non-processing partner node, are reported with
    // the subject name captured before the failure.
    logger.severe(e.toString());
    String msg = MessageFormat.format(cMessages.getString(
  	  "WARN_CODEGEN_NODETYPE"), subjectName) +
  	  "(WARN_CODEGEN_NODETYPE)";
    logger.warning(msg);
    throw new CodeGenException(msg);
    }
    catch (RepositoryException e) {
    // Repository errors and all other failures share the ERROR_CODEGEN_CREATE_EWAY message and
    // keep the original exception as cause.
    logger.severe(e.toString());
    throw new CodeGenException(cMessages.getString(
  	  "ERROR_CODEGEN_CREATE_EWAY")+ "(ERROR_CODEGEN_CREATE_EWAY)", e);
    }
    catch (Exception e) {
    throw new CodeGenException(cMessages.getString(
  	  "ERROR_CODEGEN_CREATE_EWAY")+ "(ERROR_CODEGEN_CREATE_EWAY)", e);
    }
   }
   return al;
  }

  /**
   *
   * this class creates the artifacts: rar package inacse it does not exist as well as
   * entries in the ejb xml for the artifacts.
   *
   */
    class GenericSqlserverCodelet implements FileGeneratorCodelet,
    DeploymentProfileMgrCodelet, ManageableEwayCodelet
    {

    //the entire link
    private Deployable deployable;

    // logger
    private Logger logger = Logger.getLogger(
	"STC.eWay.DB.Sqlserver." + getClass().getName());

    //name by framework
    private DeployedElementName name;

    //main folder
    private CodeGenFileSystem.CodeGenFolder ejbFolder;

    //temp folder
    private CodeGenFileSystem.CodeGenFolder tempFolder;

    //external app
    private ExternalApplication extApp;
      //codegen framework
    private CodeGenFramework codeGen;

    //project deployment
    private ProjectDeployment projDeploy;

      //partnerNode of the link
        private ProcessingNode partnerNode;

   // otd elements.
    private List types = new ArrayList();

        /**
         * Context string built in createCodelets from the project, deployment, collaboration and
         * connector names.
         */
        private String projectId;

	/**
	 * Filled by findMBeanObjectName, either during archive generation or directly from
	 * generateFiles when the shared archive artifact already exists.
	 */
	private String mBeanObjectName= null ;

	//unique archive element but shared across eway arifacts across an eway instance in a project
	private ResourceRef resourceRef;
	/**
	 * Project information captured from ProjectInfoUtil at construction; generateRarFile writes it
	 * into the archive and refuses to continue when it is null.
	 */
	private IConfiguration mProjInfoConfig = null ;
	
	/**
	 * Transaction registration created in preFileGeneration. generateRarFile reads its
	 * commit-failure index and transaction type, so preFileGeneration must run before
	 * generateFiles.
	 */
	private XAAObject mXAAObj = null ;
    
		
      public CMLink getCMLink() {
	  return (CMLink) deployable;
      }

      public Deployable getDeployable() {
	  return deployable;
      }

     public GenericSqlserverCodelet(DeployedElementName name,
	  Deployable deployable,
	  ExternalApplication extApp,
	  CodeGenFramework codeGen,
	  ProjectDeployment projDeploy,
	  String projectId,
	  ProcessingNode partnerNode, 
	  ProjectInfoUtil projInfo)  throws Exception 
     {
      	  // The constructor only stores references and fetches derived state; nothing is generated
      	  // until the framework calls the lifecycle methods.
      	  logger.fine("enter GenericSqlserverCodelet");

	  this.codeGen = codeGen;
	  this.name = name;
	  this.extApp = extApp;
	  this.deployable = deployable;
	  this.projDeploy = projDeploy;
	  this.projectId = projectId;
	  this.partnerNode = partnerNode;
	  
	  // The reference comes from the factory-wide resRefManager rather than being created here.
	  // generateFiles later asks it whether the archive artifact exists.
	  resourceRef  = resRefManager.getResourceRef(this);
	  // projInfo must be non-null here; its project information is read once and kept for the
	  // archive.
	  mProjInfoConfig = projInfo.getProjectInfo();
      }

      /**
       * Namespace and local part joined by an underscore; for example "ns1" and "lnk" give
       * "ns1_lnk". The name comes from the factory's codegen field, not this codelet's codeGen.
       */
      public String getNodeName() throws CodeGenException {
	  return codegen.getDeployedElementName(getDeployable()).getNamespace() +
	      "_" +
	      codegen.getDeployedElementName(getDeployable()).getLocalPart();
      }

     /**
      * Returns EJB name.
      *
      * @return EJB name
      */
     public DeployedElementName getName() {
	  return name;
      }

      public String getDebugName() {
	  return "Outbound Sqlserver eWay";
      }

      public Deployable getOwner() {
	  return deployable;
      }

      /**
       * Returns project deployment.
       *
       * @return project deployment
       */
      public ProjectDeployment getProjectDeployment() {
	  return projDeploy;
      }


      /**
       * Generates files.
       *
       * @param fs codegen file system
       * @throws CodeGenException failed to generate EJB artifacts
       */
      public void generateFiles(CodeGenFileSystem fs) throws CodeGenException
      {
        // Order matters: the jar folder and temp folder are created before generateRarFile writes
        // the archive into the temp folder. Each getJar call below finds, on this codelet's class
        // loader, the jar holding the named class, and registers it as an application API owned by
        // this codelet.
        try {
          //Create EJB specific directory
	  ejbFolder = fs.createJarFolder(this, null);

	  //Create a temp folder for storing the OTDs
	  tempFolder = fs.createTempFolder();

	  // The first jar is the one containing this codelet class itself, so the factory's own
	  // classes travel with the application.
	  File jar = codeGen.createCodeGenHelper().getJar(
		getClass().getClassLoader(), getClass());
	  fs.addApplicationAPI(jar, this);

	  jar = codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(),
		  "com.cyvonor.connector.appconn.common.ApplicationConnectionFactory");
	  fs.addApplicationAPI(jar, this);

	  jar = codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(),
		  "com.cyvonor.connector.framework.eway.EwayResourceAdapter");
	  fs.addApplicationAPI(jar, this);


    jar = codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(),"com.cyvonor.configuration.Configuration");
    fs.addApplicationAPI(jar, this);

    jar = codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(), "com.cyvonor.connector.appconn.db.DbApplicationConnectionFactory");
	  fs.addApplicationAPI(jar, this);

    jar = codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(), "com.cyvonor.connector.sqlserveradapter.base.ActivationSpecImpl");
	fs.addApplicationAPI(jar, this);

	  jar = codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(),
		  "com.cyvonor.gjc.spi.ManagedConnectionFactory");
	  fs.addApplicationAPI(jar, this);


    jar = codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(), "com.JaldeLor.sqlserver.jdbc.base.BaseConnection");
	fs.addApplicationAPI(jar, this);
    jar = codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(), "com.JaldeLor.sqlserver.pool.ConnectionPool");
	fs.addApplicationAPI(jar, this);

    jar = codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(), "com.JaldeLor.sqlserver.util.UtilResource");
	fs.addApplicationAPI(jar, this);

    jar = codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(), "com.JaldeLor.StcDbLicense");
	fs.addApplicationAPI(jar, this);

    jar = codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(), "com.JaldeLor.sqlserver.jdbcspy.SpyDriver");
	fs.addApplicationAPI(jar, this);
    jar = codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(), "com.JaldeLor.sqlserver.jdbc.sqlserver.SQLServerDriver");
	fs.addApplicationAPI(jar, this);

	jar =  codeGen.createCodeGenHelper().
			getJar(getClass().getClassLoader(),PersistableMessage.class.getName());
	fs.addApplicationAPI(jar,this);

		jar = getCodeGenFrw().createCodeGenHelper().getJar(
			getClass().getClassLoader(),"com.cyvonor.connector.persistence.bpel.PersistentBeanMessageWrapper");
		fs.addApplicationAPI(jar,this);

      jar = getCodeGenFrw().createCodeGenHelper().
			getJar(getClass().getClassLoader(),"com.cyvonor.connector.persistence.bpel.PersistableData");
	    fs.addApplicationAPI(jar);

	  jar = codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(),
		  "com.cyvonor.connector.logging.LogFactory");
	  fs.addApplicationAPI(jar, this);

	  // When the shared reference reports no artifact, the archive is built and registered as a
	  // connector. Otherwise only the MBean name is computed, so getMBeanObjectName is still set
	  // after generateFiles.
	  if (resourceRef.artifactExists() == false) {
	   File rarFile = generateRarFile();
	   fs.addConnector(rarFile, this);
         }
          else {
            findMBeanObjectName();
          }
    }
catch (Exception e) {
            // Every failure above, including archive errors that are already CodeGenExceptions, is
            // rewrapped as ERROR_CODEGEN_GENERIC_CODELET_GENERAL with the original as cause.
            logger.severe(e.toString());
      throw new CodeGenException(cMessages.getString(
    "ERROR_CODEGEN_GENERIC_CODELET_GENERAL")+ "(ERROR_CODEGEN_GENERIC_CODELET_GENERAL)",
    e);
    }
      }

	private File generateRarFile() throws CodeGenException {
		 ModuleManager moduleManager = null;
	    FileManager fileManager = null;

	    // Repository failures are only logged, so RARGenerator may receive a null module manager
	    // or file manager.
	    try {
		moduleManager = (ModuleManager)
		    codeGen.getRepository().getAPI("ModuleManager/SBYN900");
		fileManager = codeGen.getRepository().getUserFileManager();
	    }
	    catch (RepositoryException e) {
		logger.severe(e.toString());
	    }

	    // The integration server is looked up twice: once for the generator and again below to
	    // read its type.
	    RARGenerator rarGen = new RARGenerator(getProjectDeployment(),
		moduleManager, fileManager, codeGen.createVelocityHelper(),
		codeGen.createAntTasksWrapper(),
		getNodeName(), codeGen, getDeployableIntegrationServer( partnerNode), true);

		
    	 String integrationServerType = null;
      	//Get connection pooling properties from Env settings
    	try {
    		integrationServerType = getDeployableIntegrationServer(partnerNode).getIntegrationServerType();
    	} catch (Exception e) {
    		throw new CodeGenException(e.getMessage(),e);
    	}
    	
        // Pool settings are read from the environment only for these two server types; for any
        // other type no pool properties are added to the descriptor.
        if (integrationServerType.equals("RuntimeServer.IntegrationServer") ||
    	  integrationServerType.equals("SunoneServer.IntegrationServer")) {
    		try {
    	
	    		String extApplType = null;
	    	    if (deployable instanceof CMLink ){
			        CMLink link = (CMLink)deployable;
			    	EWayConfiguration config = (EWayConfiguration)link.getConnectorConfiguration();
			    	extApplType = config.getExternalType().getName();
    	    	}
		    	// Defaults 2, 10 and 0 apply when the environment omits MinPoolSize, MaxPoolSize
		    	// or MaxIdleTime. For example, an environment that only sets MaxPoolSize to 20
		    	// yields steady-pool-size 2, max-pool-size 20 and idle-timeout-in-seconds 0.
		    	String minPoolSize = "2";
		    	String maxPoolSize = "10";
		    	String maxIdleTimeInSecs = "0";
		    		
		    	final String singleParam = "MinPoolSize";    	
				final String groupParam = "JDBCConnectorSettings";    	
		    	final String attrib = "MinPoolSize";
		    		
		      	// The helper is scoped to the JDBCConnectorSettings group of this external type in
		      	// the deployment's environment.
		      	final ConfigurationHelper cfghelper = EwayModelsConfigUtil.getEnvironmentConfigHelper(getProjDeploy(), getDeployable(),
		      		extApplType, groupParam, attrib); 	    	
		      	
		    	minPoolSize = Long.toString(cfghelper.getLongParameterValue(singleParam, 2L));
		    	maxPoolSize = Long.toString(cfghelper.getLongParameterValue("MaxPoolSize", 10L));
		    	maxIdleTimeInSecs = Long.toString(cfghelper.getLongParameterValue("MaxIdleTime", 0L));
		    		
		    	rarGen.addMCFDeploymentDescriptorPropertyInfo("steady-pool-size",minPoolSize);
		    	rarGen.addMCFDeploymentDescriptorPropertyInfo("max-pool-size",maxPoolSize);
		    	rarGen.addMCFDeploymentDescriptorPropertyInfo("idle-timeout-in-seconds",maxIdleTimeInSecs);
    		}
    		catch (Exception e) {
    		        logger.severe(e.getLocalizedMessage() + e.toString());
    			throw new CodeGenException(cMessages.getString(
    		    "ERROR_CREATE_RARPACKAGE")+ "(ERROR_CREATE_RARPACKAGE)",
    		    e);
    			}
    	}            	
	    try {
        // mXAAObj comes from preFileGeneration. If this runs first, the NullPointerException is
        // reported as ERROR_CREATE_RARPACKAGE.
        String probabilityToFail =new Integer(mXAAObj.getProbabiltyIndexForCommitToFail()).toString();
        rarGen.setAdditionalConfigurationParams("ProbabilityIndexForCommitToFail","String",probabilityToFail);
    	// Type 0 gives NoTransaction. For any other type the framework decides whether a local
    	// transaction suffices, with XATransaction as the fallback; that decision goes through the
    	// factory's codegen field.
    	int transactionType = mXAAObj.getTransactionType();
    	// 0 means no transaction
    	if(transactionType == 0)
    		rarGen.setTransactionMode("NoTransaction");
    	else if(codegen.canUseForLocalTransaction(mXAAObj)) { 
      	rarGen.setTransactionMode("LocalTransaction");
      	
    	}
    	else
    		rarGen.setTransactionMode("XATransaction");
    	// The MBean name must exist before packaging; null aborts with a RuntimeException, which
    	// the catch below reports as ERROR_CREATE_RARPACKAGE.
    	findMBeanObjectName();
    	if (getMBeanObjectName() == null)   { 	  
            logger.severe("Unexpected null MBean name");
            throw new RuntimeException("Unexpected null MBean name");
		}
	    	rarGen.setRAMBeanName(getMBeanObjectName());
	    	if (mProjInfoConfig == null)   { 	  
	            logger.severe("Failed to acquire Project Info");
	            throw new RuntimeException("Failed to acquire Project Info");
			}
		    	rarGen.setProjectInfo(mProjInfoConfig);
				// The package is written under the temp folder created in generateFiles, and the
				// returned file is what generateFiles registers as a connector.
				return rarGen.generatePackage(getCMLink(), 
					extApp, 
					new File(tempFolder.getDir().
		 		getAbsolutePath()));
				}
				catch (Exception e) {
				logger.severe(e.toString());
				throw new CodeGenException(cMessages.getString(
				"ERROR_CREATE_RARPACKAGE")+
				"(ERROR_CREATE_RARPACKAGE)", e);
			}
	}


      private void generateOtdJarFile(CodeGenFileSystem.CodeGenFolder folder)
                      throws CodeGenException {
		/*
		 * so the main purpose of this generateOTD api is to 
		 * 1. generate the OTD classes under the folder passed in as a param.
		 * 2. the class name itself is a property that needs to be set against
		 *  the POJO EJB artifact.
		 */
	    try { 

  	      // The OTD comes from the link's source collaboration port; abstract application
  	      // definitions return null, and then nothing is generated or recorded.
  	      ObjectTypeDefinition otd = getOtd();

	      String loc = folder.getDir().getAbsolutePath();

	      String className = null;
	      if (otd != null)
              {
          	// A property keyed "SQLSERVER_" plus the OTD's OID means some codelet already
          	// generated this OTD. In that case only its folder is added to this folder's extension
          	// directories and the stored class name is reused.
          	if (codeGen.getProperty("SQLSERVER_" + otd.getOID())!=null) {
	              EwayOtdInfo info = (EwayOtdInfo)codeGen.getProperty("SQLSERVER_" + otd.getOID());
        	      List paths = new ArrayList();
	              paths.add(info.getPath());

       	      //EWAY OTD already generated, just add to classpath

	              setCompileAttributes(folder, paths);
        	      className = info.getJavaName();
	  	     }
          	else {
        	      // First generation. The class name is the metadata package plus the java name of
        	      // the top tree for the port's root element; for example, package "otd.orders"
        	      // and tree "Orders" give "otd.orders.Orders". Classes go into the given folder,
        	      // and the result is published under the same key for later codelets.
        	      ClassLoader classLoader =
	               codeGen.getSystemClassLoader();
		      Repository repository = codeGen.getRepository();
	    	      OtdContext context = OtdCommonModule.getOtdContext(repository,
			      classLoader);
	              // build project path for the selected otd.
        	      String path =  getPathFromProject(otd.getParentProject(),
			      otd.getName());
	              OtdMetaContainer otdMeta =  context.lookUpOtd(path);
      		      className = otdMeta.getPackageName()+"."+otdMeta.
                      		getOtdGrove().getTopTree(getOtdRootElementName()).getJavaName();
		      logger.info(" *** OTD Class Name is - "+className);
        	      Generator gen = CodeGeneratorFactory.createCodeGenerator(
	                otdMeta.getOtdType(), classLoader);
	              gen.generate(otdMeta, new File (loc) );
        	      /*
			 * fill in the otdInfo object from otd
	              */
                  EwayOtdInfo otdInfo = new EwayOtdInfo();
        	      otdInfo.setName(otd.getName());
	              otdInfo.setPath(folder.getDir().getAbsolutePath());
	              otdInfo.setJavaName(className);

	              codeGen.setProperty("SQLSERVER_" + otd.getOID(),otdInfo);
	        }

	        // types feeds the MESSAGE_TYPES environment entries in generateDeploymentProfile;
	        // duplicates are skipped so each class name yields one entry.
	        if (!types.contains (className))   types.add (className);
	        logger.info("OTD files generated to: " + loc);
              }
       }
       catch (Exception e) {
         	e.printStackTrace();
	  	logger.warning(e.getLocalizedMessage() + e.toString());
	  	throw new CodeGenException (MessageFormat.format(cMessages.getString(
     			"ERROR_CREATE_OTD"), e.getLocalizedMessage()) +
                      "(ERROR_CREATE_OTD)");
	}
      } // generateOTDJarFile

	/*
	 * this implementation is supposed to get the otd from the source port.
	 *
	 */
         private ObjectTypeDefinition getOtd() throws CodeGenException,
                        RepositoryException {

            // The source node is cast to ProcessingNode, which holds for outbound links where the
            // collaboration is the source.
            String sourcePortName = getCMLink().getSourcePort();
            CMNode sourceNode = getCMLink().getSourceNode();

	    ObjectTypeDefinition otd = null;
		
	     ProcessingDefinition pd = ((ProcessingNode)sourceNode).
		 getProcessingDefinition();
				if (pd instanceof AbstractApplicationDefinition) {
						//do not give OTD back.
						return null;
				}
		    Port sourcePort = pd.
			getDestination(sourcePortName);
		    // Any port that is not a collaboration parameter is an error, so only collaboration
		    // ports can supply an OTD here.
		    if (sourcePort instanceof JavaCollaborationDefinitionParameter) {
				otd = ((JavaCollaborationDefinitionParameter)sourcePort).getObjectTypeDefinition();
		    } else {
				throw new CodeGenException (cMessages.getString(
						  "ERROR_JAVA_COLLAB_PARAMETER") + "(ERROR_JAVA_COLLAB_PARAMETER)");
		    }

			return otd;
         }

	/*
	 * returns the root otd element
	 *
	 */
         private String getOtdRootElementName() throws CodeGenException,
                        RepositoryException {

            // Same port lookup as getOtd, returning the parameter's root element name. Unlike
            // getOtd it has no early exit for abstract application definitions.
            String sourcePortName = getCMLink().getSourcePort();
            CMNode sourceNode = getCMLink().getSourceNode();

	    	String root = null;
	     ProcessingDefinition pd = ((ProcessingNode)sourceNode).
		 getProcessingDefinition();

		    Port sourcePort = pd.
			getDestination(sourcePortName);
		    if (sourcePort instanceof JavaCollaborationDefinitionParameter) {
				root = ((JavaCollaborationDefinitionParameter)sourcePort).getRootElementName();
		    } else {
				throw new CodeGenException (cMessages.getString(
						  "ERROR_JAVA_COLLAB_PARAMETER") + "(ERROR_JAVA_COLLAB_PARAMETER)");
		    }

			return root;
         }

         private String getPathFromProject(Project project, String otdName)
                       throws RepositoryException {
                 // Same ancestor walk as createOTDJars: parent names are inserted at the front, so
                 // OTD "Orders" in "Sub" under "Top" gives "Top/Sub/Orders".
                 StringBuffer path = new StringBuffer(
                     project.getName());

                 Project parent = project.getParentProject();
                 while (parent != null) {
                     path.insert(0, parent.getName() + "/");
                     parent = parent.getParentProject();
                 }

                 path.append("/" + otdName);
                 return path.toString();
          }



      /**
       * Returns MDB attributes.
       *
       * @return MDB attributes
       */
      public DeploymentProfileGenerator.MDBAttributes getEntryPointAttributes() 
	{
	  // No message-driven entry point is produced by this codelet, consistent with
	  // isEntryPointToDeployedService returning false.
	  return null;
      }

      public boolean isEntryPointToDeployedService() {
	  return false;
      }

      public boolean isDeployedService() {
	  return true;
      }

     /**
      * Returns POJO EJB artifact attributes.
      *
      * @return POJO EJB artifact attributes
      */
     public DeploymentProfileMgrCodelet.DeployedServiceAttributes
	  getDeployedServiceAttributes()
	{
	  // Names the runtime handler class, the same one preDeploymentProfileGeneration registers as
	  // the POJO class, and marks it stateful.
	  return new DeploymentProfileMgrCodelet.ExtendedDeployedServiceAttributes()
	      {
		public String getClassName() {
		    return "com.cyvonor.sqlserver.runtime.ejb.SqlserverEWayRuntimeHandler";
		}

		public boolean isStateful() {
		    return true;
		}
	    };
      }

	public IntegrationServer getDeployableIntegrationServer(
		final ProcessingNode partnerNode) throws CodeGenException {
		/*Integration server for this deployment
		 * Need Project(deployable) and projectDeployment for that..
		 */
		IntegrationServer is = null;
		// Returns whatever the deployment maps the partner node to in its environment. A mapped
		// element that is not an IntegrationServer becomes a CodeGenException carrying
		// WARN_NODE_DEPLOY and the partner name.
		String partnerName = null;
		try {
       			partnerName = partnerNode.getName();
			is =  (IntegrationServer) getProjDeploy().
	      		getDeployedElement(partnerNode,
				getProjDeploy().getEnvironment());
			return is;
		}
	    catch (RepositoryException e) {
		logger.warning(e.toString());
	        throw new CodeGenException(e.getLocalizedMessage(),e);
		}		

		  catch (ClassCastException e) {
		    String msg = MessageFormat.format(cMessages.getString(
		      "WARN_NODE_DEPLOY"), partnerName)  +
		      "(WARN_NODE_DEPLOY)";
		    logger.warning(msg);
		    throw new CodeGenException(msg);
		  }



	}

	/**
	   * Returns project deployment.
	   *
	   * @return project deployment
	   */
	  public ProjectDeployment getProjDeploy() {
	    return projDeploy;
	  }

    public void generateDeploymentProfile(CodeGenFileSystem fs)
	throws CodeGenException
    {
	      try {

    	 // The reference name is the node name plus "ConnectionFactory", for example
    	 // "ns1_lnkConnectionFactory", and it is bound under this codelet's ServiceDetails prefix.
    	 String resRefName = getNodeName() + "ConnectionFactory";
	  String resRefType =
	  "com.cyvonor.connector.appconn.common.ApplicationConnectionFactory" ;

	 String integrationServerType = null;
  	
  	try {
    		// A failed server lookup is logged and rethrown before any descriptor entry is
    		// written.
    		integrationServerType = getDeployableIntegrationServer(partnerNode).getIntegrationServerType();
    	} catch (Exception e) {
    		logger.severe(e.getLocalizedMessage() + e.toString());
    		throw new CodeGenException(e.getLocalizedMessage(),e);
    	}
    	
		 
		// The JNDI name comes from the shared resource reference, so codelets holding the same
		// reference point at the same connection factory.
		String resJndi = resourceRef.getJNDIname();
	  
	   DeploymentProfileGenerator dpGen = codeGen.
	    createDeploymentProfileHelper();
   	 String ejbName = getName().getLocalPart();

	// get source node of the link..
    CMNode sourceNode = null;
    CMNode destNode = null;
   
    try {
    	 sourceNode = ((CMLink)deployable).getSourceNode();
    	 destNode = ((CMLink)deployable).getDestinationNode();
       }
    catch (Exception ex) {
    	logger.severe(ex.toString());
    	}
   
      // Entries go to the EJB folder of whichever end of the link is a processing node, with the
      // source end checked first.
      ProcessingNode procNode = null;
      if( sourceNode instanceof ProcessingNode){
    	  procNode = (ProcessingNode)sourceNode;
      } else if (destNode instanceof ProcessingNode){
    	  procNode = (ProcessingNode)destNode;
       }
 
	  CodeGenFileSystem.CodeGenFolder sourceFolder = fs.findEJBFolder(
	  procNode);

	  // When that node has no EJB folder, no entries are written and the method returns normally.
	  if (sourceFolder!= null)
	  {
	  	String sourceEJBName = sourceFolder.getName();
		  // Writes three kinds of entries: a shareable resource reference to the connection
		  // factory at the shared JNDI name, an stc/EXTAPP environment entry holding the node
		  // name, and one stc/MESSAGE_TYPES entry per generated OTD class.
		  dpGen.addPOJOResRef(sourceFolder, sourceEJBName,
			getServiceDetailsPrefix()+
			"/" + resRefName,
			"com.cyvonor.connector.appconn.common.ApplicationConnectionFactory",resJndi,null,
			"Shareable");
		  dpGen.addPOJOEnv(sourceFolder, sourceEJBName,
			getServiceDetailsPrefix()+
			"/"+ "stc/EXTAPP",
			"java.lang.String", getNodeName());
		  Iterator iter = types.iterator();
		  while (iter.hasNext()) {
			  String type = (String) iter.next();
			  dpGen.addPOJOEnv(sourceFolder, sourceEJBName,
				getServiceDetailsPrefix()+
				"/"+ "stc/MESSAGE_TYPES/" + type,
				  "java.lang.String", type);
		  }
	  } // if
	}
	    catch (CodeGenException e) {
		  logger.severe(e.toString());
		throw e;
	      }
    }

    public String getServiceDetailsPrefix()
    {
	// For example, local part "lnk" gives "ServiceDetails/lnk", so the resource reference becomes
	// "ServiceDetails/lnk/ns1_lnkConnectionFactory".
	return "ServiceDetails/" +
	    getName().getLocalPart();
    }

    public void postDeploymentProfileGeneration(CodeGenFileSystem fs)
	throws CodeGenException
    {
    }

    public void preDeploymentProfileGeneration(CodeGenFileSystem fs)
	throws CodeGenException
    {
        // Registers the runtime handler as the POJO class under this codelet's local name before
        // the deployment profiles are written.
        String ejbName = name.getLocalPart();
        codeGen.setPOJOClass(ejbName,"com.cyvonor.sqlserver.runtime.ejb.SqlserverEWayRuntimeHandler");
    }
    public void postFileGeneration(CodeGenFileSystem fs) throws CodeGenException {
        try {

    			// The OtdRoot jar is added as an application API only when the link's source
    			// processing node has an EJB folder.
    			CodeGenFileSystem.CodeGenFolder folder =
    		    fs.findEJBFolder( (ProcessingNode)getCMLink().getSourceNode());

	if (null != folder)
	{
	    File otdApi = codeGen.createCodeGenHelper().getJar(
		getClass().getClassLoader(),OtdRoot.class.getName());
	    fs.addApplicationAPI(otdApi);
    	 }
         }
         catch (Exception e) {
            logger.severe(e.toString());
      throw new CodeGenException(cMessages.getString(
    "ERROR_POST_FILE_GENERATE")+ "(ERROR_POST_FILE_GENERATE)",
    e);
    }
      }
    /**
	   * Prepares (for events) pre-generation
	   *
	   * @param fs DOM file system
	   * @throws CodeGenException code generation failure
	   */
	 public void preFileGeneration(CodeGenFileSystem fs) 
		 throws CodeGenException {
		 try {
			/*
			 * The calling node registers the transaction capability with the framework.
			 */
		
		ProcessingNode targetPN = (ProcessingNode)getCMLink().getSourceNode();
		// Registers the transaction need against the link's source node, the calling processing
		// node. The type is read from the transaction-support property of the connector template's
		// connection definition for the external type's MCF class. Matching ignores case:
		// NoTransaction maps to 0, LocalTransaction to 2 and XATransaction to 1.
		Deployable deployableXAAObj = this.deployable;
		// 0: no transaction, 2: local transaction, 1: XA transaction
		int transactionType = 0;
		 String transTypeString= "NoTransaction";
        if(deployable instanceof CMLink ){
    			CMLink link = (CMLink)deployable;
    			EWayConfiguration config = (EWayConfiguration)link.getConnectorConfiguration();
    			String extType =  config.getExternalType().getName();
        		ExternalType type = config.getExternalType();
        		String mcf = type.getMCFClassName();
    			// read property from the congfig
    			String templateXpath=
    				"connector/resourceadapter/outbound-resourceadapter/connection-definition/"+mcf+"/"+
    				"config-property/"+"transaction-support";

    			Factory factory = new Factory();

    		      IConfiguration configTemplate =
    			factory.getConfiguration(this.extApp.
    			getExternalApplicationType().getConnectorTemplate(), null);
    			ConfigurationHelper cfgHelper = new ConfigurationHelper(configTemplate);
    			transTypeString = cfgHelper.getStringParameterValue(templateXpath,null);
				// Text other than the three recognized values leaves the type at 0, treated as no
				// transaction.
				if(transTypeString.equalsIgnoreCase("NoTransaction")){
				    transactionType = 0;
				}else if(transTypeString.equalsIgnoreCase("LocalTransaction")){
				    transactionType = 2;
				}else if(transTypeString.equalsIgnoreCase("XATransaction")){
					transactionType = 1;
				}

    		}

		// The object is kept for generateRarFile, which reads its transaction type and
		// commit-failure index back.
		mXAAObj = new XAAObjectImpl(targetPN,deployableXAAObj,transactionType,0);
		// Registration goes through the factory's codegen field, not this codelet's codeGen.
		codegen.registerTransaction(mXAAObj);
		}catch(RepositoryException re){
			throw new CodeGenException("Error while registering the transaction information with framework",re);
		}
		catch(FormatException e){
			throw new CodeGenException("Error while registering the transaction information with framework",e);
		}
		 
	 }
	 
	 public CodeGenFramework getCodeGenFrw(){
		return codeGen;
     }
	 
	 
     /**
   * Get the eWay context name
   * @return ewayContextName eWay context name
   */
  protected String getProjectId() {
      return this.projectId;
  }

  protected void setProjectId(String projectId) {
      this.projectId = projectId;
  }

  
  protected String getMBeanObjectName() {
	    return this.mBeanObjectName;
  }

  /**
	 * Name of the Eway instance within a deployable
	 */
	protected void findMBeanObjectName() throws RepositoryException, CodeGenException {  
		// The MBean object name is built from four inputs: the deployment's parent project, the
		// factory's framework, this deployable, and the environment element name that
		// resRefManager assigns to this codelet.
		mBeanObjectName = ObjectNameGenerator.getInstance().getObjectName(getProjDeploy().getParentProject(),codegen, getDeployable(), resRefManager.getEnvElementName(this));
	}  
  
   //eway artifacts
    public ProcessingNode getPartnerNode() {
    	return partnerNode;
    }
    


  }





  /**
   *
   * this class creates the artifacts: rar package inacse it does not exist as well as
   * entries in the ejb xml for the artifacts.
   *
   */
    class SqlserverEWayCodelet implements FileGeneratorCodelet,
    DeploymentProfileMgrCodelet,
    ValidationCodelet, ManageableEwayCodelet
    {

    //the entire link
    private Deployable deployable;

    // logger
    private Logger logger = Logger.getLogger(
	"STC.eWay.DB.Sqlserver." + getClass().getName());

    //name by framework
    private DeployedElementName name;

    //main folder
    private CodeGenFileSystem.CodeGenFolder ejbFolder;

    //temp folder
    private CodeGenFileSystem.CodeGenFolder tempFolder;

    //external app
    private ExternalApplication extApp;
      //codegen framework
    private CodeGenFramework codeGen;

    //project deployment
    private ProjectDeployment projDeploy;

    //partnerNode of the link
	private ProcessingNode partnerNode;

   // otd elements.
    private List types = new ArrayList();

	private String projectId;

	private String mBeanObjectName = null ;

	//unique archive element but shared across eway arifacts across an eway instance in a project
	private ResourceRef resourceRef;

	private String projectName;

	private String deploymentName;

	private String collaborationName;

	private String externalName;

	private String environmentName;

	private String logicalhostName;
	/**
	 * Captured from ProjectInfoUtil in the constructor; generateRarFile stops with a
	 * RuntimeException when it is null.
	 */
	private IConfiguration mProjInfoConfig = null;
	
	private XAAObject mXAAObj = null ;

      public CMLink getCMLink() {
	  return (CMLink) deployable;
      }

      public Deployable getDeployable() {
	  return deployable;
      }

     public SqlserverEWayCodelet(DeployedElementName name,
	  Deployable deployable,
	  ExternalApplication extApp,
	  CodeGenFramework codeGen,
	  ProjectDeployment projDeploy,
	  String projectId,
	  ProcessingNode partnerNode,
	  String projectName,
	  String deploymentName,
	  String collaborationName,
	  String externalName,
	  String environmentName,
	  String logicalhostName, ProjectInfoUtil projInfo)  throws Exception {
		  logger.fine("enter OutboundSqlserverEwayCodelet");

		  this.codeGen = codeGen;
		  this.name = name;
		  this.extApp = extApp;
		  this.deployable = deployable;
		  this.projDeploy = projDeploy;
		  this.projectId = projectId;
		  this.partnerNode = partnerNode;
		  
		  // The shared ResourceRef is obtained while the object is only partly built, before the
		  // remaining naming fields are assigned.
		  resourceRef  = resRefManager.getResourceRef(this);
		  this.projectName = projectName;

		  this.deploymentName = deploymentName;

		  this.collaborationName = collaborationName;

		  this.externalName = externalName;

		  this.environmentName = environmentName;

		  this.logicalhostName = logicalhostName;
    	 	mProjInfoConfig = projInfo.getProjectInfo();
      }

      public String getNodeName() throws CodeGenException {
	  return codegen.getDeployedElementName(getDeployable()).getNamespace()
	      + "_"
	      + codegen.getDeployedElementName(getDeployable()).getLocalPart();
      }

     /**
      * Returns EJB name.
      *
      * @return EJB name
      */
     public DeployedElementName getName() {
	  return name;
      }

      public String getDebugName() {
	  return "Outbound Sqlserver eWay";
      }

      public Deployable getOwner() {
    	  return deployable;
      }

      /**
       * Returns project deployment.
       *
       * @return project deployment
       */
      public ProjectDeployment getProjectDeployment() {
	  return projDeploy;
      }

    /**
     * Builds a RARGenerator only to check the link and connector against the archive's rules.
     * Repository or naming failures are rethrown as unchecked RuntimeException, so in those cases
     * the framework receives no error bundle.
     */
    public ErrorBundle validate() {
	RARGenerator rarGen;
	ModuleManager moduleManager = null;
	FileManager fileManager = null;

	try {
	    moduleManager = (ModuleManager)
		codeGen.getRepository().getAPI("ModuleManager/SBYN900");
	    fileManager = codeGen.getRepository().getUserFileManager();
	    rarGen = null;
	}
	catch (RepositoryException e) {
	    logger.severe(e.getLocalizedMessage()+ e.toString());
	    throw new RuntimeException(MessageFormat.format(cMessages.getString(
      "ERROR_MODULEMGR_NULL"), e.getLocalizedMessage()));
	}

	try {

  	     // Uses the factory's getVelocityHelper and getAntWrapper fields, unlike generateRarFile,
  	     // which asks the framework for new helpers.
  	     rarGen = new RARGenerator(getProjDeploy(),
		  moduleManager, fileManager,
		  getVelocityHelper(),
		  getAntWrapper(), getNodeName(),
		  codeGen, getDeployableIntegrationServer(partnerNode), true);

	  // The MBean name must be resolved before validation because the generator is given it. A
	  // null name is thrown inside this try and resurfaces as ERROR_NODENAME_NULL text.
	  findMBeanObjectName();
	    if (getMBeanObjectName() == null)   { 	  
	            logger.severe("Unexpected null MBean name");
	            throw new RuntimeException("Unexpected null MBean name");
			}		

	    rarGen.setRAMBeanName(getMBeanObjectName());

	}
	catch (Exception e) {
    	logger.severe(e.getLocalizedMessage() + e.toString());
	    throw new RuntimeException(
			MessageFormat.format(cMessages.getString(
			"ERROR_NODENAME_NULL"), e.getLocalizedMessage()));
	}

	ErrorBundle errorBundle = codeGen.createErrorBundle();
	rarGen.validate(errorBundle, getCMLink(), extApp);
	return errorBundle;
    }

      /**
       * Generates files.
       *
       * @param fs codegen file system
       * @throws CodeGenException failed to generate EJB artifacts
       */
      public void generateFiles(CodeGenFileSystem fs) throws CodeGenException
      {
    	  try {
  		    // The JCA version is fetched first, so a missing integration server mapping fails
  		    // before any folder is created.
  		    String integrationServerJCAVersion = getDeployableIntegrationServer(partnerNode).getIntegrationServerJCAVersion();
    		  
	    //Create EJB specific directory
	    ejbFolder = fs.createJarFolder(this, null);

	  //Create a temp folder for storing the OTDs
	  tempFolder = fs.createTempFolder();

	  // OTD classes are generated into the temp folder before the library jars. When the framework
	  // has a jar cached under that class name, the jar is added as an application API.
	  String otdClass = generateOtdJarFile(tempFolder);
	  
	  if (otdClass != null)
	  if(codeGen.getCachedJar(otdClass)!=null)
	  fs.addApplicationAPI(codeGen.getCachedJar(otdClass));

	  File jar = codeGen.createCodeGenHelper().getJar(
		getClass().getClassLoader(), getClass());
	  fs.addApplicationAPI(jar);

	  jar = codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(),
		  "com.cyvonor.connector.appconn.common.ApplicationConnectionFactory");
	  fs.addApplicationAPI(jar, this);

	  // Both branches add the same two jars, so JCA version "1.0" and any other version currently
	  // end with the same jar set.
	  if (integrationServerJCAVersion.equals("1.0")) {  

	  jar = codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(),
		  "com.cyvonor.connector.framework.eway.EwayResourceAdapter");
	  fs.addApplicationAPI(jar, this);

	  jar = codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(),
	  		"com.cyvonor.connector.sqlserveradapter.base.ActivationSpecImpl");
	  	fs.addApplicationAPI(jar, this);
	  	
	  } else {

		  jar = codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(),
				  "com.cyvonor.connector.framework.eway.EwayResourceAdapter");
			  fs.addApplicationAPI(jar, this);

		  jar = codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(),
		  		"com.cyvonor.connector.sqlserveradapter.base.ActivationSpecImpl");
		  	fs.addApplicationAPI(jar, this);
		  	
		  	

		  }

    jar = codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(),"com.cyvonor.configuration.Configuration");
    fs.addApplicationAPI(jar, this);

    jar = codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(), "com.cyvonor.connector.appconn.db.DbApplicationConnectionFactory");
	  fs.addApplicationAPI(jar, this);

	  jar = codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(),
		  "com.cyvonor.gjc.spi.ManagedConnectionFactory");
	  fs.addApplicationAPI(jar, this);

    jar = codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(), "com.JaldeLor.sqlserver.jdbc.base.BaseConnection");
	fs.addApplicationAPI(jar, this);
    jar = codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(), "com.JaldeLor.sqlserver.pool.ConnectionPool");
	fs.addApplicationAPI(jar, this);

    jar = codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(), "com.JaldeLor.sqlserver.util.UtilResource");
	fs.addApplicationAPI(jar, this);

    jar = codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(), "com.JaldeLor.StcDbLicense");
	fs.addApplicationAPI(jar, this);

    jar = codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(), "com.JaldeLor.sqlserver.jdbcspy.SpyDriver");
	fs.addApplicationAPI(jar, this);
    jar = codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(), "com.JaldeLor.sqlserver.jdbc.sqlserver.SQLServerDriver");
	fs.addApplicationAPI(jar, this);

	jar =  codeGen.createCodeGenHelper().
			getJar(getClass().getClassLoader(),PersistableMessage.class.getName());
		fs.addApplicationAPI(jar,this);

		jar = getCodeGenFrw().createCodeGenHelper().getJar(
			getClass().getClassLoader(),"com.cyvonor.connector.persistence.bpel.PersistentBeanMessageWrapper");
		fs.addApplicationAPI(jar,this);

	  jar = codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(),
		  "com.cyvonor.connector.logging.LogFactory");
	  fs.addApplicationAPI(jar, this);

	     // As in the generic codelet, the archive is built only when the shared reference has no
	     // artifact; otherwise just the MBean name is computed.
	     if (resourceRef.artifactExists() == false) {
			     File rarFile = generateRarFile();
			     fs.addConnector(rarFile, this);
	         }

	     else {
	            findMBeanObjectName();
	          }


    } catch (Exception e) {
	            logger.severe(e.toString());
      			throw new CodeGenException(cMessages.getString(
      			"ERROR_CODEGEN_GENERIC_CODELET_GENERAL")+ "(ERROR_CODEGEN_GENERIC_CODELET_GENERAL)",
      			e);
	    }    
      }

	/**
	 * Same archive steps as the generic codelet: optional pool sizing for the two named server
	 * types, then transaction mode, MBean name and project info, then packaging into the temp
	 * folder.
	 */
	private File generateRarFile() throws CodeGenException {
		 ModuleManager moduleManager = null;
	    FileManager fileManager = null;

	    try {
		moduleManager = (ModuleManager)
		    codeGen.getRepository().getAPI("ModuleManager/SBYN900");
		fileManager = codeGen.getRepository().getUserFileManager();
	    }
	    catch (RepositoryException e) {
		logger.severe(e.toString());
	    }

	    RARGenerator rarGen = new RARGenerator(getProjectDeployment(),
		moduleManager, fileManager, codeGen.createVelocityHelper(),
		codeGen.createAntTasksWrapper(),
		getNodeName(), codeGen, getDeployableIntegrationServer( partnerNode), true);

		
	    String integrationServerType = null;
      	//Get connection pooling properties from Env settings
    	try {
    		integrationServerType = getDeployableIntegrationServer(partnerNode).getIntegrationServerType();
    	} catch (Exception e) {
    		throw new CodeGenException(e.getMessage(),e);
    	}
    	
        if (integrationServerType.equals("RuntimeServer.IntegrationServer") ||
    	  integrationServerType.equals("SunoneServer.IntegrationServer")) {
    		try {
    	
	    		String extApplType = null;
	    	    if (deployable instanceof CMLink ){
			        CMLink link = (CMLink)deployable;
			    	EWayConfiguration config = (EWayConfiguration)link.getConnectorConfiguration();
			    	extApplType = config.getExternalType().getName();
    	    	}
		    	String minPoolSize = "2";
		    	String maxPoolSize = "10";
		    	String maxIdleTimeInSecs = "0";
		    		
		    	final String singleParam = "MinPoolSize";    	
				final String groupParam = "JDBCConnectorSettings";    	
		    	final String attrib = "MinPoolSize";
		    		
		      	final ConfigurationHelper cfghelper = EwayModelsConfigUtil.getEnvironmentConfigHelper(getProjDeploy(), getDeployable(),
		      		extApplType, groupParam, attrib); 	    	
		      	
		    	minPoolSize = Long.toString(cfghelper.getLongParameterValue(singleParam, 2L));
		    	maxPoolSize = Long.toString(cfghelper.getLongParameterValue("MaxPoolSize", 10L));
		    	maxIdleTimeInSecs = Long.toString(cfghelper.getLongParameterValue("MaxIdleTime", 0L));
		    		
		    	rarGen.addMCFDeploymentDescriptorPropertyInfo("steady-pool-size",minPoolSize);
		    	rarGen.addMCFDeploymentDescriptorPropertyInfo("max-pool-size",maxPoolSize);
		    	rarGen.addMCFDeploymentDescriptorPropertyInfo("idle-timeout-in-seconds",maxIdleTimeInSecs);
    		}
    		catch (Exception e) {
    		        logger.severe(e.getLocalizedMessage() + e.toString());
    			throw new CodeGenException(cMessages.getString(
    		    "ERROR_CREATE_RARPACKAGE")+ "(ERROR_CREATE_RARPACKAGE)",
    		    e);
    			}
    	}            	
	    try {
        // Requires preFileGeneration to have created mXAAObj; without it this line fails and the
        // failure is reported as ERROR_CREATE_RARPACKAGE.
        String probabilityToFail =new Integer(mXAAObj.getProbabiltyIndexForCommitToFail()).toString();
        rarGen.setAdditionalConfigurationParams("ProbabilityIndexForCommitToFail","String",probabilityToFail);
    	int transactionType = mXAAObj.getTransactionType();
    	// 0 means no transaction
    	if(transactionType == 0) 
    		rarGen.setTransactionMode("NoTransaction");
    	else if(codegen.canUseForLocalTransaction(mXAAObj)){
      	rarGen.setTransactionMode("LocalTransaction");
    	}
    	else
			rarGen.setTransactionMode("XATransaction");
		findMBeanObjectName();
    	if (getMBeanObjectName() == null)   { 	  
            logger.severe("Unexpected null MBean name");
            throw new RuntimeException("Unexpected null MBean name");
		}		
	    rarGen.setRAMBeanName(getMBeanObjectName());
    	if (mProjInfoConfig == null)   { 	  
            logger.severe("Failed to acquire Project Info");
            throw new RuntimeException("Failed to acquire Project Info");
		}		
	    rarGen.setProjectInfo(mProjInfoConfig);


	    return rarGen.generatePackage(getCMLink(), extApp, new File (tempFolder.getDir().
            getAbsolutePath()));
	    }
	    catch (Exception e) {
	            logger.severe(e.toString());
      throw new CodeGenException(cMessages.getString(
    "ERROR_CREATE_RARPACKAGE")+ "(ERROR_CREATE_RARPACKAGE)",
    e);
    }
	}


      /**
       * Unlike the generic codelet, the class name is computed from the OTD metadata even when the
       * OTD was already generated. On first generation the produced jar is also cached under that
       * class name, so generateFiles and postFileGeneration can register it.
       */
      private String generateOtdJarFile(CodeGenFileSystem.CodeGenFolder folder)
                      throws CodeGenException {
		/*
		 * so the main purpose of this generateOTD api is to
		 * 1. generate the OTD classes under the folder passed in as a param.
		 * 2. the class names themselves is a property that needs to be set against
		 *  the POJO EJB artifact.
		 */
	    try {

  	      ObjectTypeDefinition otd = getOtd();

	      String loc = folder.getDir().getAbsolutePath();

	      String className = null;
	      if (otd != null)
              {
        	      ClassLoader classLoader =
	               codeGen.getSystemClassLoader(); 
		      Repository repository = codeGen.getRepository();
	    	      OtdContext context = OtdCommonModule.getOtdContext(repository,classLoader);
	              // build project path for the selected otd.
        	      String path =  getPathFromProject(otd.getParentProject(),
			      otd.getName());
	              OtdMetaContainer otdMeta =  context.lookUpOtd(path);
      		      // Example: package "otd.orders" and a top tree "Orders" selected by the port's
      		      // root element give "otd.orders.Orders"; this string is both the cache key and
      		      // the MESSAGE_TYPES entry.
      		      className = otdMeta.getPackageName()+"."+otdMeta.
                      		getOtdGrove().getTopTree(getOtdRootElementName()).getJavaName();

	  	      if (codeGen.getProperty("SQLSERVER_" + otd.getOID())!=null) {
        	        EwayOtdInfo info = (EwayOtdInfo)codeGen.getProperty("SQLSERVER_" + otd.getOID());
		        List paths = new ArrayList();
        		paths.add(info.getPath());
	      	//EWAY OTD already generated, just add to classpath
		        setCompileAttributes(folder, paths);

	    	  }
        	  else {
		  	logger.info(" *** OTD Class Name is - "+className);

                  	Generator gen = CodeGeneratorFactory.createCodeGenerator(otdMeta.getOtdType(), classLoader);
			gen.generate(otdMeta, new File (loc) );

			EwayOtdInfo otdInfo = new EwayOtdInfo();
		        otdInfo.setName(otd.getName());
			otdInfo.setPath(folder.getDir().getAbsolutePath());
			otdInfo.setJavaName(className);

			codeGen.setProperty("SQLSERVER_" + otd.getOID(),otdInfo);
			// The jar file name comes from the generator cast to DBOtdGenerator; a generator of
			// any other class raises ClassCastException, reported as ERROR_CREATE_OTD.
			File jar = new File(loc, ((DBOtdGenerator)gen).getJarFileName(otdMeta));
			codeGen.addJarInCache(className, jar);
	      	}

              	if (!types.contains (className))   types.add (className);
              		logger.info("OTD files generated to: " + loc);
              }
          // Returns null when the source port yields no OTD, which callers treat as nothing to
          // add.
          return className;
       }
       catch (Exception e) {
         	e.printStackTrace();
	  	logger.warning(e.getLocalizedMessage() + e.toString());
	  	throw new CodeGenException (MessageFormat.format(cMessages.getString(
     			"ERROR_CREATE_OTD"), e.getLocalizedMessage()) +
                      "(ERROR_CREATE_OTD)");
	}
      } // generateOTDJarFile

	/*
	   * this implementation is supposed to get the otd from the source port.
	   *
	   */
	  private ObjectTypeDefinition getOtd()
	  throws CodeGenException, RepositoryException {

		// Same source-port lookup as the generic codelet: abstract application definitions give
		// null, and non-collaboration ports raise ERROR_JAVA_COLLAB_PARAMETER.
		String sourcePortName = getCMLink().getSourcePort();
		CMNode sourceNode = getCMLink().getSourceNode();

		ObjectTypeDefinition otd = null;
		ProcessingDefinition pd = ((ProcessingNode)sourceNode).
                     getProcessingDefinition();
		// no OTD for an abstract application definition
		if (pd instanceof AbstractApplicationDefinition) {
			return null;
		}
		Port sourcePort = pd.
        	getDestination(sourcePortName);
	    if (sourcePort instanceof JavaCollaborationDefinitionParameter) {
			otd = ((JavaCollaborationDefinitionParameter)sourcePort).getObjectTypeDefinition();
	    } else {
			throw new CodeGenException (cMessages.getString(
					  "ERROR_JAVA_COLLAB_PARAMETER") +	"(ERROR_JAVA_COLLAB_PARAMETER)");
	    }
		return otd;
	    }

	/*
	 * returns the root otd element
	 *
	 */
         private String getOtdRootElementName() throws CodeGenException,
                        RepositoryException {

            // Returns the root element name that selects the top tree used for the OTD class name.
            String sourcePortName = getCMLink().getSourcePort();
            CMNode sourceNode = getCMLink().getSourceNode();

	    	String root = null;
	     ProcessingDefinition pd = ((ProcessingNode)sourceNode).
		 getProcessingDefinition();

		    Port sourcePort = pd.
			getDestination(sourcePortName);
		    if (sourcePort instanceof JavaCollaborationDefinitionParameter) {
				root = ((JavaCollaborationDefinitionParameter)sourcePort).getRootElementName();
		    } else {
				throw new CodeGenException (cMessages.getString(
						  "ERROR_JAVA_COLLAB_PARAMETER") + "(ERROR_JAVA_COLLAB_PARAMETER)");
		    }

			return root;
         }

         private String getPathFromProject(Project project, String otdName)
                       throws RepositoryException {
                 // Walks from the OTD's project to the root; for example, "Orders" in "Sub" under
                 // "Top" becomes "Top/Sub/Orders".
                 StringBuffer path = new StringBuffer(
                     project.getName());

                 Project parent = project.getParentProject();
                 while (parent != null) {
                     path.insert(0, parent.getName() + "/");
                     parent = parent.getParentProject();
                 }

                 path.append("/" + otdName);
                 return path.toString();
          }



      /**
       * Returns MDB attributes.
       *
       * @return MDB attributes
       */
      public DeploymentProfileGenerator.MDBAttributes getEntryPointAttributes()
	{
	  return null;
      }

      public boolean isEntryPointToDeployedService() {
	  return false;
      }

      public boolean isDeployedService() {
	  return true;
      }

     /**
      * Returns POJO EJB artifact attributes.
      *
      * @return POJO EJB artifact attributes
      */
     public DeploymentProfileMgrCodelet.DeployedServiceAttributes
	  getDeployedServiceAttributes()
	{
	  return new DeploymentProfileMgrCodelet.ExtendedDeployedServiceAttributes()
	      {
		public String getClassName() {
		    return "com.cyvonor.sqlserver.runtime.ejb.SqlserverEWayRuntimeHandler";
		}

		public boolean isStateful() {
		    return true;
		}
	    };
      }

	/**
	 * Same partner-node lookup as in the generic codelet; its result supplies the JCA version and
	 * server type read elsewhere in this codelet.
	 */
	public IntegrationServer getDeployableIntegrationServer(
		final ProcessingNode partnerNode) throws CodeGenException {
		IntegrationServer is = null;
		String partnerName = null;
		try {
       			partnerName = partnerNode.getName();
			is =  (IntegrationServer) getProjDeploy().
	      		getDeployedElement(partnerNode,
				getProjDeploy().getEnvironment());
			return is;
		}
	    catch (RepositoryException e) {
		logger.warning(e.toString());
	    throw new CodeGenException(e.getLocalizedMessage(),e);
		}
		  catch (ClassCastException e) {
		    String msg = MessageFormat.format(cMessages.getString(
		      "WARN_NODE_DEPLOY"), partnerName)  +
		      "(WARN_NODE_DEPLOY)";
		    logger.warning(msg);
		    throw new CodeGenException(msg);
		  }
	}

	/**
	   * Returns project deployment.
	   *
	   * @return project deployment
	   */
	  public ProjectDeployment getProjDeploy() {
	    return projDeploy;
	  }

    public void generateDeploymentProfile(CodeGenFileSystem fs)
	throws CodeGenException
    {
	    try {
    	
    	 String resRefName = getNodeName() + "ConnectionFactory";
		  String resRefType =
		  "com.cyvonor.connector.appconn.common.ApplicationConnectionFactory";
		 String integrationServerType = null;
		 
		try {
			integrationServerType = getDeployableIntegrationServer(partnerNode).getIntegrationServerType();
		} catch (Exception e) {
			logger.severe(e.getLocalizedMessage() + e.toString());
			throw new CodeGenException(e.getLocalizedMessage(),e);
		}
    
		// Codelets holding the same resource reference share this JNDI name for their connection
		// factory.
		String resJndi = resourceRef.getJNDIname();
	    
	   DeploymentProfileGenerator dpGen = codeGen.
	    createDeploymentProfileHelper();
   	 String ejbName = getName().getLocalPart();

      // get source node of the link..
    CMNode sourceNode = null;
    CMNode destNode = null;
   
    try {
    	 sourceNode = ((CMLink)deployable).getSourceNode();
    	 destNode = ((CMLink)deployable).getDestinationNode();
       }
    catch (Exception ex) {
	    	logger.severe(ex.toString());
    }
   
      ProcessingNode procNode = null;
      if( sourceNode instanceof ProcessingNode){
    	  procNode = (ProcessingNode)sourceNode;
      } else if (destNode instanceof ProcessingNode){
    	  procNode = (ProcessingNode)destNode;
       }
 
      // The folder found here receives the same resource reference, EXTAPP entry and MESSAGE_TYPES
      // entries as in the generic codelet.
      CodeGenFileSystem.CodeGenFolder sourceFolder = fs.findEJBFolder(procNode);
	  	  
	  String sourceEJBName = sourceFolder.getName();
		  dpGen.addPOJOResRef(sourceFolder, sourceEJBName,
			getServiceDetailsPrefix()+
			"/" + resRefName,
			"com.cyvonor.connector.appconn.common.ApplicationConnectionFactory",resJndi,null,
			"Shareable");
		  dpGen.addPOJOEnv(sourceFolder, sourceEJBName,
			getServiceDetailsPrefix()+
			"/"+ "stc/EXTAPP",
			"java.lang.String", getNodeName());
		  Iterator iter = types.iterator();
		  while (iter.hasNext()) {
			  String type = (String) iter.next();
			  dpGen.addPOJOEnv(sourceFolder, sourceEJBName,
				getServiceDetailsPrefix()+
				"/"+ "stc/MESSAGE_TYPES/" + type,
				  "java.lang.String", type);
		  }
	}
	 catch (CodeGenException e) {
		  logger.severe(e.toString());
		  	throw e;
	 }
    }

    public String getServiceDetailsPrefix()
    {
	return "ServiceDetails/" +
	    getName().getLocalPart();
    }

    public void postDeploymentProfileGeneration(CodeGenFileSystem fs)
	throws CodeGenException
    {
    }

    public void preDeploymentProfileGeneration(CodeGenFileSystem fs)
	throws CodeGenException
    {
        String ejbName = name.getLocalPart();
        codeGen.setPOJOClass(ejbName,"com.cyvonor.sqlserver.runtime.ejb.SqlserverEWayRuntimeHandler");
    }
    public void postFileGeneration(CodeGenFileSystem fs) throws CodeGenException {
	File jar = null;
        try {

		// Depends on generateFiles having set tempFolder. The second generateOtdJarFile run finds
		// the property stored earlier and only extends the compile path, then registers the jar
		// cached during generateFiles.
		String integrationServerJCAVersion = getDeployableIntegrationServer(partnerNode).getIntegrationServerJCAVersion();

	    	    		CodeGenFileSystem.CodeGenFolder folder =
		    fs.findEJBFolder( (ProcessingNode)getCMLink().getSourceNode());

	if (null != folder)
	{
          // client jar for the generated classes and otd
		  String otdClass = generateOtdJarFile(tempFolder);
		  if (otdClass != null)
			  if(codeGen.getCachedJar(otdClass)!=null) {
				  fs.addApplicationAPI(codeGen.getCachedJar(otdClass),this);
			  }

	    File otdApi = codeGen.createCodeGenHelper().getJar(
		getClass().getClassLoader(),OtdRoot.class.getName());
	    fs.addApplicationAPI(otdApi);
    	 }
         }
         catch (Exception e) {
		 logger.severe(e.toString());
		 throw new CodeGenException(cMessages.getString(
		 "ERROR_POST_FILE_GENERATE")+ "(ERROR_POST_FILE_GENERATE)",
		 e);
	}
      }
	
    /**
	   * Prepares (for events) pre-generation
	   *
	   * @param fs DOM file system
	   * @throws CodeGenException code generation failure
	   */
	 public void preFileGeneration(CodeGenFileSystem fs) 
		 throws CodeGenException {
		 try {
			 
		// Same transaction registration as the generic codelet: the source processing node is
		// registered with a type read from the connector template's transaction-support property.
		ProcessingNode targetPN = (ProcessingNode)getCMLink().getSourceNode();
		Deployable deployableXAAObj = this.deployable;
		// 0: no transaction, 2: local transaction, 1: XA transaction
		int transactionType = 0;
		String transTypeString= "NoTransaction";

        if(deployable instanceof CMLink ){
			CMLink link = (CMLink)deployable;
			EWayConfiguration config = (EWayConfiguration)link.getConnectorConfiguration();
			String extType =  config.getExternalType().getName();
			ExternalType type = config.getExternalType();
			String mcf = type.getMCFClassName();
			// read property from the congfig
			String templateXpath= "connector/resourceadapter/outbound-resourceadapter/connection-definition/" +
			mcf+"/"+
			"config-property/"+"transaction-support";
			
			Factory factory = new Factory();
		    IConfiguration configTemplate =
			factory.getConfiguration(this.extApp.
			getExternalApplicationType().getConnectorTemplate(), null);
		    ConfigurationHelper cfgHelper = new ConfigurationHelper(configTemplate);

		    transTypeString = cfgHelper.getStringParameterValue(templateXpath,null);
			if(transTypeString.equalsIgnoreCase("NoTransaction")){
				transactionType = 0;
			}else if(transTypeString.equalsIgnoreCase("LocalTransaction")){
				transactionType = 2;
			}else if(transTypeString.equalsIgnoreCase("XATransaction")){
				transactionType = 1;
			}
		}
		// Registered through the factory's codegen field; generateRarFile reads the object back
		// through mXAAObj.
		mXAAObj = new XAAObjectImpl(targetPN,deployableXAAObj,transactionType,0);
		codegen.registerTransaction(mXAAObj);
		}
		catch(RepositoryException re){
			throw new CodeGenException("Error while registering the transaction information with framework",re);
		}
		catch(FormatException e){
			throw new CodeGenException("Error while registering the transaction information with framework",e);
		}
		 
	 }

	  public CodeGenFramework getCodeGenFrw(){
		return codeGen;
     }
	

     /**
      * Get the eWay context name
      * @return ewayContextName eWay context name
      */
      protected String getProjectId() {
         return this.projectId;
      }

     protected void setProjectId(String projectId) {
         this.projectId = projectId;
     }

  
     protected String getMBeanObjectName() {
 	    return this.mBeanObjectName;
     }

     /**
 	 * Name of the Eway instance within a deployable
 	 */
 	protected void findMBeanObjectName() throws RepositoryException, CodeGenException {  
 		// Passes this codelet's own framework, whereas the generic codelet passes the factory's
 		// codegen field.
 		mBeanObjectName = ObjectNameGenerator.getInstance().getObjectName(getProjDeploy().getParentProject(),codeGen, getDeployable(), resRefManager.getEnvElementName(this));
 	}  

	//eway artifacts
    public ProcessingNode getPartnerNode() {
    	return partnerNode;
    }
    


  }

  /**
   * Outbound codelet for links whose source is a business process (caller type 1) and whose port
   * is not typed with a Sqlserver OTD. It finds the OTD by matching BPEL receive and invoke
   * partners against the port type's name. It publishes the OTD's package name instead of class
   * names, and registers the business-process runtime handler instead of the collaboration
   * handler.
   */
  class SqlserverBPELCodelet implements FileGeneratorCodelet,
  DeploymentProfileMgrCodelet,
  ValidationCodelet, ManageableEwayCodelet
  {

  //the entire link
  private Deployable deployable;

  // logger
  private Logger logger = Logger.getLogger(
	  "STC.eWay.DB.Sqlserver." + getClass().getName());

  //name by framework
  private DeployedElementName name;

  //main folder
  private CodeGenFileSystem.CodeGenFolder ejbFolder;

  //temp folder
  private CodeGenFileSystem.CodeGenFolder tempFolder;

  //external app
  private ExternalApplication extApp;

    //codegen framework
  private CodeGenFramework codeGen;

  //project deployment
  private ProjectDeployment projDeploy;

  /**
   * Set by generateOtdJarFile whenever an OTD is found; generateDeploymentProfile writes the
   * OTDPackageName entry only when it is non-null.
   */
  private OtdMetaContainer otdMeta;

	// otd elements.
  	  private List types = new ArrayList();

  	private String projectId;

    //partnerNode of the link
  private ProcessingNode partnerNode;

	private String mBeanObjectName = null ;

	//unique archive element but shared across eway arifacts across an eway instance in a project
	private ResourceRef resourceRef;

	private String projectName;

	private String deploymentName;

	private String collaborationName;

	private String externalName;

	private String environmentName;

	private String logicalhostName;
	private IConfiguration mProjInfoConfig = null ;
	
	private XAAObject mXAAObj = null ;

    public CMLink getCMLink() {
	  return (CMLink) deployable;
    }

    public Deployable getDeployable() {
	  return deployable;
    }

   public SqlserverBPELCodelet(DeployedElementName name,
	Deployable deployable,
	ExternalApplication extApp,
	CodeGenFramework codeGen,
	ProjectDeployment projDeploy,
	String projectId,
	ProcessingNode partnerNode,
	String projectName,
	String deploymentName,
	String collaborationName,
	String externalName,
	String environmentName,
	String logicalhostName, ProjectInfoUtil projInfo) throws Exception {
		logger.fine("enter OutboundSqlserverBPELCodelet");
		this.codeGen = codeGen;
		this.name = name;
		this.extApp = extApp;
		this.deployable = deployable;
		this.projDeploy = projDeploy;
		this.projectId = projectId;
		this.partnerNode = partnerNode;
		
		// Takes its ResourceRef from the same factory-wide manager as the collaboration codelets.
		resourceRef  = resRefManager.getResourceRef(this);
		this.projectName = projectName;

		this.deploymentName = deploymentName;

		this.collaborationName = collaborationName;

		this.externalName = externalName;

		this.environmentName = environmentName;

		this.logicalhostName = logicalhostName;
		mProjInfoConfig = projInfo.getProjectInfo();
    }

    public String getNodeName() throws CodeGenException {
	  return codegen.getDeployedElementName(getDeployable()).getNamespace()
	      + "_"
	      + codegen.getDeployedElementName(getDeployable()).getLocalPart();
    }

   /**
    * Returns EJB name.
    *
    * @return EJB name
    */
   public DeployedElementName getName() {
	  return name;
    }

    public String getDebugName() {
	  return "Outbound Sqlserver eWay";
    }

    public Deployable getOwner() {
  	  return deployable;
    }

    /**
     * Returns project deployment.
     *
     * @return project deployment
     */
    public ProjectDeployment getProjectDeployment() {
	  return projDeploy;
    }

    /**
     * Returns project deployment.
     *
     * @return project deployment
     */
    public ProjectDeployment getProjDeploy() {
	  return projDeploy;
    }

  public ErrorBundle validate() {
	RARGenerator rarGen;
	ModuleManager moduleManager = null;
	FileManager fileManager = null;

	try {
	    moduleManager = (ModuleManager)
		codeGen.getRepository().getAPI("ModuleManager/SBYN900");
	    fileManager = codeGen.getRepository().getUserFileManager();
	    rarGen = null;
	}
	catch (RepositoryException e) {
	    logger.severe(e.getLocalizedMessage() + e.toString());
	    throw new RuntimeException(MessageFormat.format(cMessages.getString(
      "ERROR_MODULEMGR_NULL"), e.getLocalizedMessage()));
	}

	try {

  	     // Built the same way as in the collaboration codelet's validate, but the framework is
  	     // read through getCodeGenFrw.
  	     rarGen = new RARGenerator(getProjDeploy(),
		  moduleManager, fileManager,
		  getVelocityHelper(),
		  getAntWrapper(), getNodeName(),
		  getCodeGenFrw(), getDeployableIntegrationServer(partnerNode), true);

	  findMBeanObjectName();
	    if (getMBeanObjectName() == null)   { 	  
	            logger.severe("Unexpected null MBean name");
	            throw new RuntimeException("Unexpected null MBean name");
			}
		    rarGen.setRAMBeanName(getMBeanObjectName());
		}
		catch (Exception e) {
	    	logger.severe(e.getLocalizedMessage() + e.toString());
		    throw new RuntimeException(
				MessageFormat.format(cMessages.getString("ERROR_NODENAME_NULL"), 
				e.getLocalizedMessage()));
		}
		ErrorBundle errorBundle = getCodeGenFrw().createErrorBundle();
		rarGen.validate(errorBundle, getCMLink(), extApp);
		return errorBundle;
    }

    /**
     * Generates files.
     *
     * @param fs codegen file system
     * @throws CodeGenException failed to generate EJB artifacts
     */
    public void generateFiles(CodeGenFileSystem fs) throws CodeGenException {
      // Library jars are registered first and OTD generation comes afterwards, the reverse of the
      // collaboration codelet's order; the archive step at the end is the same.
      try {
	 //Create EJB specific directory
  	ejbFolder = fs.createJarFolder(this, null);

//Create a temp folder for storing the OTDs
  tempFolder = fs.createTempFolder();

  File jar = null;

  jar = codeGen.createCodeGenHelper().getJar(
		getClass().getClassLoader(),"com.cyvonor.connector.appconn.common.ApplicationConnection");
  fs.addApplicationAPI(jar, this);

  jar = codeGen.createCodeGenHelper().getJar(
		getClass().getClassLoader(), "com.cyvonor.connector.appconn.common.ApplicationConnectionFactory");
  fs.addApplicationAPI(jar, this);

  jar = codeGen.createCodeGenHelper().getJar(
	getClass().getClassLoader(), "com.cyvonor.connector.framework.eway.EwayResourceAdapter");
  fs.addApplicationAPI(jar, this);

    jar = codeGen.createCodeGenHelper().getJar(
	  getClass().getClassLoader(), "com.cyvonor.configuration.Configuration");
    fs.addApplicationAPI(jar, this);

    jar = codeGen.createCodeGenHelper().getJar(
	getClass().getClassLoader(), "com.cyvonor.connector.appconn.db.DbApplicationConnectionFactory");
    fs.addApplicationAPI(jar, this);

    jar = codeGen.createCodeGenHelper().getJar(
	getClass().getClassLoader(), "com.cyvonor.connector.sqlserveradapter.base.ActivationSpecImpl");
    fs.addApplicationAPI(jar, this);

    jar = codeGen.createCodeGenHelper().getJar(
	getClass().getClassLoader(), "com.cyvonor.gjc.spi.ManagedConnectionFactory");
    fs.addApplicationAPI(jar, this);

    jar = codeGen.createCodeGenHelper().getJar(
	getClass().getClassLoader(), "com.JaldeLor.sqlserver.jdbc.base.BaseConnection");
    fs.addApplicationAPI(jar, this);

    jar = codeGen.createCodeGenHelper().getJar(
	getClass().getClassLoader(), "com.JaldeLor.sqlserver.pool.ConnectionPool");
    fs.addApplicationAPI(jar, this);

    jar = codeGen.createCodeGenHelper().getJar(
	getClass().getClassLoader(), "com.JaldeLor.sqlserver.util.UtilResource");
    fs.addApplicationAPI(jar, this);

    jar = codeGen.createCodeGenHelper().getJar(
	getClass().getClassLoader(), "com.JaldeLor.StcDbLicense");
    fs.addApplicationAPI(jar, this);

    jar = codeGen.createCodeGenHelper().getJar(
	getClass().getClassLoader(), "com.JaldeLor.sqlserver.jdbcspy.SpyDriver");
    fs.addApplicationAPI(jar, this);

    jar = codeGen.createCodeGenHelper().getJar(
	getClass().getClassLoader(), "com.JaldeLor.sqlserver.jdbc.sqlserver.SQLServerDriver");
    fs.addApplicationAPI(jar, this);

	jar =  codeGen.createCodeGenHelper().
			getJar(getClass().getClassLoader(),PersistableMessage.class.getName());
		fs.addApplicationAPI(jar,this);

		jar = getCodeGenFrw().createCodeGenHelper().getJar(
			getClass().getClassLoader(),"com.cyvonor.connector.persistence.bpel.PersistentBeanMessageWrapper");
		fs.addApplicationAPI(jar,this);

    jar = codeGen.createCodeGenHelper().getJar(
	getClass().getClassLoader(),"com.cyvonor.connector.logging.LogFactory");
    fs.addApplicationAPI(jar, this);

	  String otdClass = generateOtdJarFile(tempFolder);
	  
	  if (otdClass != null)
	  if(codeGen.getCachedJar(otdClass)!=null)
	  fs.addApplicationAPI(codeGen.getCachedJar(otdClass));
	  
	  jar = codeGen.createCodeGenHelper().getJar(
		getClass().getClassLoader(), getClass());
	  fs.addApplicationAPI(jar);

	if (resourceRef.artifactExists() == false) {
	   File rarFile = generateRarFile();
	   fs.addConnector(rarFile, this);
        }

	else {
            findMBeanObjectName();
        }
	} catch (Exception e) {
          logger.severe(e.toString());
          throw new CodeGenException(cMessages.getString(
          "ERROR_CODEGEN_BPEL_CODELET_GENERAL")+ "(ERROR_CODEGEN_BPEL_CODELET_GENERAL)",
          e);
    }
}



      private String generateOtdJarFile(CodeGenFileSystem.CodeGenFolder folder)
                      throws CodeGenException {
		/*
		 * so the main purpose of this generateOTD api is to
		 * 1. generate the OTD classes under the folder passed in as a param.
		 * 2. the class name itself is a property that needs to be set against
		 *  the POJO EJB artifact.
		 */
	    try {

  	      ObjectTypeDefinition otd = getOtd();

	      String loc = folder.getDir().getAbsolutePath();

	      String className = null;
	      // A business process with no matching OTD returns null early, leaving otdMeta unset and
	      // types empty.
	      if (otd == null)	      	return null;
        	      

        	      ClassLoader classLoader =
	               codeGen.getSystemClassLoader(); 
		      Repository repository = codeGen.getRepository();
	    	      OtdContext context = OtdCommonModule.getOtdContext(repository,
			      classLoader);
	              // build project path for the selected otd.
        	      String path =  getPathFromProject(otd.getParentProject(),otd.getName());
	              // otdMeta is stored before the cache check, so it is set on every call that
	              // finds an OTD, including calls that reuse an earlier generation.
	              otdMeta =  context.lookUpOtd(path);
      		      // The class name uses the grove's own java name rather than a top tree chosen by
      		      // root element; package "otd.orders" and grove name "Orders" give
      		      // "otd.orders.Orders".
      		      className = otdMeta.getPackageName()+"."+otdMeta.
                      		getOtdGrove().getJavaName();

	  	      if (codeGen.getProperty("SQLSERVER_" + otd.getOID())!=null) {
        	        EwayOtdInfo info = (EwayOtdInfo)codeGen.getProperty("SQLSERVER_" + otd.getOID());
		        List paths = new ArrayList();
        		paths.add(info.getPath());
	      	//EWAY OTD already generated, just add to classpath
		        setCompileAttributes(folder, paths);

	    	  }
        	  else {
		  	logger.info(" *** OTD Class Name is - "+className);

                  	Generator gen = CodeGeneratorFactory.createCodeGenerator(otdMeta.getOtdType(), classLoader);
			gen.generate(otdMeta, new File (loc) );

			EwayOtdInfo otdInfo = new EwayOtdInfo();
		        otdInfo.setName(otd.getName());
			otdInfo.setPath(folder.getDir().getAbsolutePath());
			otdInfo.setJavaName(className);

			codeGen.setProperty("SQLSERVER_" + otd.getOID(),otdInfo);
			File jar = new File(loc, ((DBOtdGenerator)gen).getJarFileName(otdMeta));
			codeGen.addJarInCache(className, jar);
	      	}

              	if (!types.contains (className))   types.add (className);
              		logger.info("OTD files generated to: " + loc);

          return className;
       }
       catch (Exception e) {
		 logger.severe(e.toString());
	  	logger.warning(e.getLocalizedMessage() + e.toString());
	  	throw new CodeGenException (MessageFormat.format(cMessages.getString(
     			"ERROR_CREATE_OTD"), e.getLocalizedMessage()) +
                      "(ERROR_CREATE_OTD)");
	}
      } // generateOTDJarFile

         private String getPathFromProject(Project project, String otdName)
                       throws RepositoryException {
                 StringBuffer path = new StringBuffer(
                     project.getName());

                 Project parent = project.getParentProject();
                 while (parent != null) {
                     path.insert(0, parent.getName() + "/");
                     parent = parent.getParentProject();
                 }

                 path.append("/" + otdName);
                 return path.toString();
          }
	 /**
	  * Scans the business process's callable repository objects, keeps the Sqlserver OTDs, and
	  * picks one whose BPEL receive or invoke activities name a partner equal, ignoring case, to
	  * the source port type's name. The loop does not stop at a match, so when several OTDs match,
	  * the last one visited is returned.
	  */
	 private ObjectTypeDefinition getOtd()
	 throws CodeGenException, RepositoryException {
		 ObjectTypeDefinition otd = null;
		   String portTypePartnerName = null;
		   String sourcePortName = getCMLink().getSourcePort();
		   CMNode sourceNode = getCMLink().getSourceNode();
		   ProcessingDefinition pDef = ((ProcessingNode)sourceNode).getProcessingDefinition();
		   Port sourcePort = pDef.getDestination(sourcePortName);
     		   PortType portType = sourcePort.getPortType();
  	           logger.info(" *** Name ofPort Type is - "+portType.getName());
		   if (portType instanceof PortType) {
			   portTypePartnerName = portType.getName();
		   logger.info(" *** Port Type Partner Name is ["+portType.getName()+"]");
	           // caller type 1 is a business process
	           if (pDef.getCallerType() == 1) {
			BusinessProcessRepositoryObject bpRepObj = (BusinessProcessRepositoryObject)pDef;
	                Collection projElems = bpRepObj.getBPMSCallableRepositoryObjects();
	                Iterator it = projElems.iterator();

	                while (it.hasNext()) {
	                  ProjectElement pe = (ProjectElement) it.next();
        	          if (pe instanceof SqlserverDatabaseObjectTypeDefinition) {
	                          Collection nodeColl = bpRepObj.findBPELElements(bpRepObj.getConcreteModel(), pe);
				 Iterator iter = nodeColl.iterator();
				while (iter.hasNext()) {
		                        XMLNode node = (XMLNode) iter.next();
					String partnerName = null;
					if (node instanceof Receive) {
						partnerName = ((Receive)node).getPartner();
					logger.info(" *** Receive Partner Name  is - "+partnerName);
					} else if (node instanceof Invoke) {
						partnerName = ((Invoke)node).getPartner();
					logger.info(" *** Invoke Partner Name  is - "+partnerName);
					}
					// Activities that are neither receive nor invoke, or that name no partner, are
					// logged and skipped.
					if (partnerName != null) {
					   if (partnerName.equalsIgnoreCase(portTypePartnerName)) {
					       logger.info(" *** Port Type Partner Name and Node Partner Name are EQUAL !!! ");
					   	otd = (ObjectTypeDefinition)pe;
					  }
					} else {
					     logger.info(" *** Invoke/Receive Partner Name  was NULL !!! ");
					}
				}
			  }

		} //  while
		   } else {
			throw new CodeGenException (cMessages.getString(
			"ERROR_BPEL_REP_OBJECT") + "(ERROR_BPEL_REP_OBJECT)");
		}
		} else {
			throw new CodeGenException (cMessages.getString(
			"ERROR_BPEL_PORT_TYPE") + "(ERROR_BPEL_PORT_TYPE)");
		}
		return otd;
   } 

   /**
    * Same archive steps as the other outbound codelets, including pool sizing for the two named
    * server types and the transaction mode derived from mXAAObj.
    */
   private File generateRarFile() throws CodeGenException {
		 	ModuleManager moduleManager = null;
		    FileManager fileManager = null;

		    try {
			moduleManager = (ModuleManager)
			    codeGen.getRepository().getAPI("ModuleManager/SBYN900");
			fileManager = codeGen.getRepository().getUserFileManager();
		    }
		    catch (RepositoryException e) {
			logger.severe(e.toString());
		    }

		    RARGenerator rarGen = new RARGenerator(getProjectDeployment(),
			moduleManager, fileManager, codeGen.createVelocityHelper(),
			codeGen.createAntTasksWrapper(),
			getNodeName(), codeGen, getDeployableIntegrationServer(partnerNode), true);
			String integrationServerType = null;
	      	//Get connection pooling properties from Env settings
	    	try {
	    		integrationServerType = getDeployableIntegrationServer(partnerNode).getIntegrationServerType();
	    	} catch (Exception e) {
	    		throw new CodeGenException(e.getMessage(),e);
	    	}
	    	
		        if (integrationServerType.equals("RuntimeServer.IntegrationServer") ||
		    	  integrationServerType.equals("SunoneServer.IntegrationServer")) {
		    		try {
		    	
			    		String extApplType = null;
			    	    if (deployable instanceof CMLink ){
					        CMLink link = (CMLink)deployable;
					    	EWayConfiguration config = (EWayConfiguration)link.getConnectorConfiguration();
					    	extApplType = config.getExternalType().getName();
		    	    	}
				    	String minPoolSize = "2";
				    	String maxPoolSize = "10";
				    	String maxIdleTimeInSecs = "0";
				    		
				    	final String singleParam = "MinPoolSize";    	
						final String groupParam = "JDBCConnectorSettings";    	
				    	final String attrib = "MinPoolSize";
				    		
				      	final ConfigurationHelper cfghelper = EwayModelsConfigUtil.getEnvironmentConfigHelper(getProjDeploy(), getDeployable(),
				      		extApplType, groupParam, attrib); 	    	
				      	
				    	minPoolSize = Long.toString(cfghelper.getLongParameterValue(singleParam, 2L));
				    	maxPoolSize = Long.toString(cfghelper.getLongParameterValue("MaxPoolSize", 10L));
				    	maxIdleTimeInSecs = Long.toString(cfghelper.getLongParameterValue("MaxIdleTime", 0L));
				    		
				    	
				    	
				    	rarGen.addMCFDeploymentDescriptorPropertyInfo("steady-pool-size",minPoolSize);
				    	rarGen.addMCFDeploymentDescriptorPropertyInfo("max-pool-size",maxPoolSize);
				    	rarGen.addMCFDeploymentDescriptorPropertyInfo("idle-timeout-in-seconds",maxIdleTimeInSecs);
		    		}
		    		catch (Exception e) {
		    		        logger.severe(e.getLocalizedMessage() + e.toString());
		    			throw new CodeGenException(cMessages.getString(
		    		    "ERROR_CREATE_RARPACKAGE")+ "(ERROR_CREATE_RARPACKAGE)",
		    		    e);
		    			}
		    	}            	
			    try {
		        // mXAAObj comes from preFileGeneration, so that method must run before
		        // generateFiles calls this one.
		        String probabilityToFail =new Integer(mXAAObj.getProbabiltyIndexForCommitToFail()).toString();
		        rarGen.setAdditionalConfigurationParams("ProbabilityIndexForCommitToFail","String",probabilityToFail);
		    	int transactionType = mXAAObj.getTransactionType();
		    	// 0 means no transaction
		    	if(transactionType == 0)
		    		rarGen.setTransactionMode("NoTransaction");
		    	else if(codegen.canUseForLocalTransaction(mXAAObj)) 
		      	rarGen.setTransactionMode("LocalTransaction");
		    	else
		    		rarGen.setTransactionMode("XATransaction");
				findMBeanObjectName();
		    	if (getMBeanObjectName() == null)   { 	  
		            logger.severe("Unexpected null MBean name");
		            throw new RuntimeException("Unexpected null MBean name");
					}		    		        	
			    	rarGen.setRAMBeanName(getMBeanObjectName());
			    	if (mProjInfoConfig == null)   { 	  
			            logger.severe("Failed to acquire Project Info");
			            throw new RuntimeException("Failed to acquire Project Info");
					}		    	

				    rarGen.setProjectInfo(mProjInfoConfig);
				    return rarGen.generatePackage(getCMLink(), extApp, new File (tempFolder.getDir().
			            getAbsolutePath()));

	    }
		    catch (Exception e) {
		    logger.severe(e.toString());
		    throw new CodeGenException(cMessages.getString(
			    "ERROR_CREATE_RARPACKAGE")+ "(ERROR_CREATE_RARPACKAGE)",
			    e);
		    }


}

	public IntegrationServer getDeployableIntegrationServer(
		final ProcessingNode partnerNode) throws CodeGenException {
		IntegrationServer is = null;
		String partnerName = null;
		try {
       			partnerName = partnerNode.getName();
			is =  (IntegrationServer) getProjDeploy().
	      		getDeployedElement(partnerNode,
				getProjDeploy().getEnvironment());
			return is;
		}
	    catch (RepositoryException e) {
		logger.warning(e.toString());
	    throw new CodeGenException(e.getLocalizedMessage(),e);
		}
		  catch (ClassCastException e) {
		    String msg = MessageFormat.format(cMessages.getString(
		      "WARN_NODE_DEPLOY"), partnerName)  +
		      "(WARN_NODE_DEPLOY)";
		    logger.warning(msg);
		    throw new CodeGenException(msg);
		  }



	}

    /**
     * Returns MDB attributes.
     *
     * @return MDB attributes
     */
    public DeploymentProfileGenerator.MDBAttributes getEntryPointAttributes()
	{
	  return null;
    }

    public boolean isEntryPointToDeployedService() {
	  return false;
    }

    public boolean isDeployedService() {
	  return true;
    }

   /**
    * Returns POJO EJB artifact attributes.
    *
    * @return POJO EJB artifact attributes
    */
   public DeploymentProfileMgrCodelet.DeployedServiceAttributes
	getDeployedServiceAttributes()
      {
	// Returns plain attributes rather than the extended kind the collaboration codelets use, so no
	// stateful flag is supplied; the class matches the one registered in
	// preDeploymentProfileGeneration.
	return new DeploymentProfileMgrCodelet.DeployedServiceAttributes()
	    {
	      public String getClassName() {
		  return "com.cyvonor.sqlserver.runtime.ejb.SqlserverBPELRuntimeHandler";
	      }
	  };
    }

  public void generateDeploymentProfile(CodeGenFileSystem fs)
      throws CodeGenException
  {
      // Unlike the collaboration codelets, this method neither looks up the server type nor lists
      // OTD class names; besides the resource reference and EXTAPP entry, it only publishes the
      // matched OTD's package name.
      try {
    	 String resRefName = getNodeName() + "ConnectionFactory";
		  String resRefType =
		  "com.cyvonor.connector.appconn.common.ApplicationConnectionFactory" ;
		String resJndi = resourceRef.getJNDIname();

	   DeploymentProfileGenerator dpGen = codeGen.
	    createDeploymentProfileHelper();
   	 String ejbName = getName().getLocalPart();

 	 // get source node of the link..
    CMNode sourceNode = null;
    CMNode destNode = null;

    try {
    	 sourceNode = ((CMLink)deployable).getSourceNode();
    	 destNode = ((CMLink)deployable).getDestinationNode();
       }
    catch (Exception ex) {
    	logger.severe(ex.toString());
    	}
       
      ProcessingNode procNode = null;
      if( sourceNode instanceof ProcessingNode){
    	  procNode = (ProcessingNode)sourceNode;
      } else if (destNode instanceof ProcessingNode){
    	  procNode = (ProcessingNode)destNode;
       }

	  CodeGenFileSystem.CodeGenFolder sourceFolder = fs.findEJBFolder(
	  procNode);

	  String sourceEJBName = sourceFolder.getName();
	  dpGen.addPOJOResRef(sourceFolder, sourceEJBName,
		getServiceDetailsPrefix()+
		"/" + resRefName,
		"com.cyvonor.connector.appconn.common.ApplicationConnectionFactory",resJndi,null,
		"Shareable");
	  dpGen.addPOJOEnv(sourceFolder, sourceEJBName,
		getServiceDetailsPrefix()+
		"/"+ "stc/EXTAPP",
		"java.lang.String", getNodeName());
	  // The entry exists only when generateOtdJarFile found an OTD, which gives the runtime the
	  // package of the generated classes.
	  if (otdMeta != null) {
		  dpGen.addPOJOEnv(sourceFolder, sourceEJBName,
			getServiceDetailsPrefix()+
			"/"+ "stc/SQLSERVERADAPTER/OTDPackageName",
			"java.lang.String", otdMeta.getPackageName());
	  }
	}
    catch (CodeGenException e) {
	  logger.severe(e.toString());
	throw e;
      }
  }

  public String getServiceDetailsPrefix()
  {
      return "ServiceDetails/" +
	  getName().getLocalPart();
  }


  public void postDeploymentProfileGeneration(CodeGenFileSystem fs)
      throws CodeGenException
  {
  }

  public void preDeploymentProfileGeneration(CodeGenFileSystem fs)
      throws CodeGenException
  {
      String ejbName = name.getLocalPart();
      codeGen.setPOJOClass(ejbName,"com.cyvonor.sqlserver.runtime.ejb.SqlserverBPELRuntimeHandler");
  }
    public void postFileGeneration(CodeGenFileSystem fs) throws CodeGenException {
        try {
    // Regenerates or reuses the OTD and adds its cached jar and the OtdRoot jar; the folder found
    // here is not consulted, so both jars are added regardless.
    CodeGenFileSystem.CodeGenFolder folder = fs.findEJBFolder( (ProcessingNode)getCMLink().getSourceNode());
	  String otdClass = generateOtdJarFile(tempFolder);
	  if (otdClass != null) 
		  if (codeGen.getCachedJar(otdClass)!=null) {
			fs.addApplicationAPI(codeGen.getCachedJar(otdClass));
	}
	    File otdApi = codeGen.createCodeGenHelper().getJar(getClass().getClassLoader(),OtdRoot.class.getName());
	    fs.addApplicationAPI(otdApi);
    	
        } catch (Exception e) {
	        logger.severe(e.toString());
		throw new CodeGenException(cMessages.getString(
		"ERROR_POST_FILE_GENERATE")+ "(ERROR_POST_FILE_GENERATE)",
		e);
    }
  }

/**
  * Prepares (for events) pre-generation
  *
  * @param fs DOM file system
  * @throws CodeGenException code generation failure
  */
 public void preFileGeneration(CodeGenFileSystem fs) 
	 throws CodeGenException {
	 try {
		 // Same transaction lookup as the other outbound codelets, registered against the business
		 // process at the link's source.
		 ProcessingNode targetPN = (ProcessingNode)getCMLink().getSourceNode();
		 Deployable deployableXAAObj = this.deployable;
		 // 0: no transaction, 2: local transaction, 1: XA transaction
		 int transactionType = 0;	
		 String transTypeString= "NoTransaction";    
         if(deployable instanceof CMLink ){
 		    CMLink link = (CMLink)deployable;
 			EWayConfiguration config = (EWayConfiguration)link.getConnectorConfiguration();
 			String extType =  config.getExternalType().getName();
 			ExternalType type = config.getExternalType();
 			String mcf = type.getMCFClassName();
 			// read property from the congfig
 			String templateXpath=  "connector/resourceadapter/outbound-resourceadapter/connection-definition/" +
 			mcf+"/"+"config-property/"+"transaction-support";
 			Factory factory = new Factory();
 		    IConfiguration configTemplate =
 			factory.getConfiguration(this.extApp.
 			getExternalApplicationType().getConnectorTemplate(), null);
 		    ConfigurationHelper cfgHelper = new ConfigurationHelper(configTemplate);
 			transTypeString = cfgHelper.getStringParameterValue(templateXpath,null);
 				if(transTypeString.equalsIgnoreCase("NoTransaction")){
 				    transactionType = 0;
 				}else if(transTypeString.equalsIgnoreCase("LocalTransaction")){
 				    transactionType = 2;
 				}else if(transTypeString.equalsIgnoreCase("XATransaction")){
 					transactionType = 1;
 				}
 		 }
		mXAAObj = new XAAObjectImpl(targetPN,deployableXAAObj,transactionType,0);
		codegen.registerTransaction(mXAAObj);
	 }catch(RepositoryException re){
		throw new CodeGenException("Error while registering the transaction information with framework",re);
	 }
	 catch(FormatException e){
		throw new CodeGenException("Error while registering the transaction information with framework",e);
	 }	 
 }

  public CodeGenFramework getCodeGenFrw(){
	return codeGen;
 }


 /**
  * Get the eWay context name
  * @return ewayContextName eWay context name
  */
  protected String getProjectId() {
      return this.projectId;
  }

 protected void setProjectId(String projectId) {
     this.projectId = projectId;
 }


  
 protected String getMBeanObjectName() {
	    return this.mBeanObjectName;
 }

 /**
	 * Name of the Eway instance within a deployable
	 */
	protected void findMBeanObjectName() throws RepositoryException, CodeGenException {  
		// The environment element name from resRefManager makes this name specific to the codelet
		// within its deployable.
		mBeanObjectName = ObjectNameGenerator.getInstance().getObjectName(getProjectDeployment().getParentProject(),codeGen, getDeployable(), resRefManager.getEnvElementName(this));
	}  

	//eway artifacts
  public ProcessingNode getPartnerNode() {
  	return partnerNode;
  }



}

  /**
   * Codelet to handle inboubd eway Sqlserver invoke BPEL process
   * <p>Thoughts:
   * <p>+ create RAR
   * <p>+ create MDB
   * <p>+ update EJB-JAR.XML
   * 
   */
  class InboundSqlserverBPELCodelet implements FileGeneratorCodelet,
      DeploymentProfileMgrCodelet,
      ValidationCodelet
      {

    // logger
    private Logger logger = Logger.getLogger(
	"STC.eWay.DB.Sqlserver." + getClass().getName());

    //folder, location, etc
    private CodeGenFileSystem.CodeGenFolder ejbFolder;

	/**
	 * Created in generateFiles; generateRarFile writes the archive into it.
	 */
	private CodeGenFileSystem.CodeGenFolder tempFolder;

    //code gen framework
    private CodeGenFramework codeGen;

    //cmlink
    private Deployable deployable;

    //name by cg framework
    private DeployedElementName name;

    //external app
    private ExternalApplication extApp;

    //rar file
    private File rarFile = null;

    //project deployment...
    private ProjectDeployment projDeploy;

    //BP repository object
    private BusinessProcessRepositoryObject bpDef;

    //section to hold the build other vars
    private Map section = new HashMap();

    //used later to get config data in mdb creation
      private RARGenerator rarGen;

	// otd elements.
	private List types = new ArrayList();

     /**
      * Set by findMBeanObjectName, which validate, generateRarFile and getEwayInboundMBeanName
      * each call again before reading it.
      */
     private String mBeanObjectName = null ;  

     private String projectName;

	private String deploymentName;

	private String collaborationName;

	private String externalName;

	private String environmentName;

	private String logicalhostName;

	    /**
	     * The business-process node the link delivers to; it is used to find the integration
	     * server for the archive.
	     */
	    private ProcessingNode partnerNode;
	
	private IConfiguration mProjInfoConfig = null ;

	private XAAObject mXAAObj = null ;

	private String projectId;
	
    /**
     * Returns Link
     *
     * @return link
     */
    public CMLink getCMLink() {
	return (CMLink) deployable;
    }

    public Deployable getDeployable() {
	return deployable;
    }

    public InboundSqlserverBPELCodelet(BusinessProcessRepositoryObject bpDef,
	DeployedElementName name,
	Deployable deployable,
	ExternalApplication extApp,
	CodeGenFramework codeGen,
	ProjectDeployment projDeploy,  
	String projectId,
	String projectName,
	String deploymentName,
	String collaborationName,
	String externalName,
	String environmentName,
	String logicalhostName,
	ProcessingNode partnerNode, 
	ProjectInfoUtil projInfo) {
	    // Unlike the outbound codelets, no ResourceRef is requested, so generateFiles builds an
	    // archive whenever it finds a matching OTD.
	    logger.fine("enter InboundSqlserverBPELCodelet");

	    this.codeGen = codeGen;
	    this.name = name;
	    this.extApp = extApp;
	    this.deployable = deployable;
	    this.projDeploy = projDeploy;
	    this.bpDef = bpDef;
	    this.projectId=projectId;

	    this.projectName = projectName;

	    this.deploymentName = deploymentName;

	    this.collaborationName = collaborationName;

	    this.externalName = externalName;

	    this.environmentName = environmentName;

	    this.logicalhostName = logicalhostName;
	    mProjInfoConfig = projInfo.getProjectInfo();
	    this.partnerNode = partnerNode;
	    }
   /**
    * Returns back rar filename
    *
    * @return rar file name
    * @throws CodeGenException if failed to get repository instance
    */
    public String getRarFileName() throws CodeGenException {
	// The archive name is the external application type's name; repository failures are wrapped as
	// ERROR_RAR_NAME.
	String rarFileName = null;

	try {
            ExternalApplicationType extAppType = extApp.
		getExternalApplicationType();
	    rarFileName = extAppType.getName();
        }
      catch (RepositoryException e) {
        logger.warning(e.toString());

    throw new CodeGenException(cMessages.getString(
			    "ERROR_RAR_NAME")+ "(ERROR_RAR_NAME)", e);
      }

      return rarFileName;
    }

    /**
     * Returns name
     *
     * @return name
     */
    public DeployedElementName getName() {
	return name;
    }

    /**
     * Returns debug name
     *
     * @return debug name
     */
    public String getDebugName() {
	return "Inbound Sqlserver eWay";
    }

    /**
     * Returns node owner node
     *
     * @return owner node
     */
    public Deployable getOwner() {
	return deployable;
    }

    /**
     * Returns project deployment
     *
     * @return project deployment
     */
    public ProjectDeployment getProjectDeployment() {
	return projDeploy;
    }

    private String getPathFromProject(Project project, String otdName)
                       throws RepositoryException {
                 StringBuffer path = new StringBuffer(
                     project.getName());

                 Project parent = project.getParentProject();
                 while (parent != null) {
                     path.insert(0, parent.getName() + "/");
                     parent = parent.getParentProject();
                 }

                 path.append("/" + otdName);
                 return path.toString();
      }
    private OtdMetaContainer getOtdMeta(ObjectTypeDefinition otd)
    		throws Exception{
    	// Looks up OTD metadata by the same project path format used elsewhere, for example
    	// "Top/Sub/Orders".
    	OtdContext context = OtdCommonModule.getOtdContext(
                      codeGen.getRepository(),codeGen.getSystemClassLoader());


	return  context.lookUpOtd(getPathFromProject(otd.getParentProject(),otd.getName()));
     }
    private void generateOtdJarFile(CodeGenFileSystem.CodeGenFolder folder, ObjectTypeDefinition otd)
                      throws CodeGenException {
		/*
		 * so the main purpose of this generateOTD api is to 
		 * 1. generate the OTD classes under the folder passed in as a param.
		 * 2. the class name itself is a property that needs to be set against
		 *  the POJO EJB artifact.
		 */
	    try { 


	      // Takes the OTD explicitly and writes into the given folder. A first generation
	      // publishes the info and caches the jar; later calls reuse the stored class name and
	      // only extend the compile path.
	      String loc = folder.getDir().getAbsolutePath();

	      String className = null;
	      if (otd != null)
              {
          	if (codeGen.getProperty("SQLSERVER_" + otd.getOID())!=null) {
	              EwayOtdInfo info = (EwayOtdInfo)codeGen.getProperty("SQLSERVER_" + otd.getOID());
        	      List paths = new ArrayList();
	              paths.add(info.getPath());

       	      //EWAY OTD already generated, just add to classpath

	              setCompileAttributes(folder, paths);
        	      className = info.getJavaName();
	  	     }
          	else {
        	      ClassLoader classLoader =
	               codeGen.getSystemClassLoader();
		      Repository repository = codeGen.getRepository();
	    	      OtdContext context = OtdCommonModule.getOtdContext(repository,
			      classLoader);
	              // build project path for the selected otd.
        	      String path =  getPathFromProject(otd.getParentProject(),
			      otd.getName());
	              OtdMetaContainer otdMeta =  context.lookUpOtd(path);
      		      // The class name is the package plus the grove java name, for example
      		      // "otd.orders.Orders", and it is also the key under which the jar is cached.
      		      className = otdMeta.getPackageName()+"."+otdMeta.
                      		getOtdGrove().getJavaName();
		      logger.info(" *** OTD Class Name is - " + className);
        	      Generator gen = CodeGeneratorFactory.createCodeGenerator(
	                otdMeta.getOtdType(), classLoader);

			gen.generate(otdMeta, new File (loc) );

        	      /*
			 * fill in the otdInfo object from otd
	              */
                  EwayOtdInfo otdInfo = new EwayOtdInfo();
        	      otdInfo.setName(otd.getName());
	              otdInfo.setPath(folder.getDir().getAbsolutePath());
	              otdInfo.setJavaName(className);

	              codeGen.setProperty("SQLSERVER_" + otd.getOID(),otdInfo);
	              codeGen.addJarInCache(className, new File(loc, ((DBOtdGenerator)gen).getJarFileName(otdMeta)));
	        }

	        if (!types.contains (className))   types.add (className);
	        logger.info("OTD files generated to: " + loc);
              }
       }
       catch (Exception e) {
         logger.severe(e.toString());
	  logger.warning(e.getLocalizedMessage() + e.toString());
	  throw new CodeGenException (MessageFormat.format(cMessages.getString(
     	  "ERROR_CREATE_OTD"), e.getLocalizedMessage()) +	"(ERROR_CREATE_OTD)");
	}
      } // generateOTDJarFile

     /**
     * Returns Codegen Framework
     *
     * @return codegen framework
     */
    public CodeGenFramework getCodeGenFrw() {
	return codeGen;
    }

  /**
     * Returns project deployment
     *
     * @return project deployment
     */
  public ProjectDeployment getProjDeploy() {
    return projDeploy;
  }

  public ErrorBundle validate() {
	RARGenerator rarGen;
	ModuleManager moduleManager = null;
	FileManager fileManager = null;

	try {
	    moduleManager = (ModuleManager)
		codeGen.getRepository().getAPI("ModuleManager/SBYN900");
	    fileManager = codeGen.getRepository().getUserFileManager();
	    rarGen = null;
	}
	catch (RepositoryException e) {
	    logger.severe(e.getLocalizedMessage() + e.toString());
	    throw new RuntimeException(MessageFormat.format(cMessages.getString(
      "ERROR_MODULEMGR_NULL"), e.getLocalizedMessage()));
	}

	try {

  	     // Built with the short constructor and a null node name, unlike the outbound codelets.
  	     rarGen = new RARGenerator(getProjDeploy(),
		  moduleManager, fileManager,
		  getVelocityHelper(),
		  getAntWrapper(), null,
		  getCodeGenFrw());

	  findMBeanObjectName();
	    if (getMBeanObjectName() == null)   { 	  
	            logger.severe("Unexpected null MBean name");
	            throw new RuntimeException("Unexpected null MBean name");
			}		    	    
	    rarGen.setRAMBeanName(getMBeanObjectName());

	}
	catch (Exception e) {
    	logger.severe(e.getLocalizedMessage() + e.toString());
	    throw new RuntimeException(
			MessageFormat.format(cMessages.getString(
			"ERROR_NODENAME_NULL"), e.getLocalizedMessage()));
	}

	ErrorBundle errorBundle = getCodeGenFrw().createErrorBundle();
	rarGen.validate(errorBundle, getCMLink(), extApp);
	return errorBundle;
    }

    /**
     * Generate files (generate mdb, register with module manager
     *
     * @param fs codegen file system
     * @throws CodeGenException failure to generate eway service
     */
    public void generateFiles(CodeGenFileSystem fs)
	  throws CodeGenException
    {
      try {

 	 // Creates an EJB folder for the listener MDB rather than the plain jar folder the outbound
 	 // codelets use.
 	 ejbFolder = fs.createEJBFolder(this);

	  tempFolder = fs.createTempFolder();

       ArrayList psList = null;
       String qPortType = null;
       String pkgName = null;
        OtdMetaContainer otdMeta = null;
       String destPortName = getCMLink().getDestinationPort();
	  // The business-process port named by the link's destination port; its name is the partner
	  // that BPEL activities must use to be served by this listener.
	  Port eWayPort = bpDef.getSource(destPortName);

	// get business process repository object

	  Collection projElems = bpDef.getBPMSCallableRepositoryObjects();
	  Iterator it = projElems.iterator();
	  String resourceName = null;
	  String destName = null;
	  String mdbName = null;

	  while (it.hasNext()) {
	    ProjectElement pe = (ProjectElement) it.next();
 	    if (pe instanceof SqlserverDatabaseObjectTypeDefinition) {
                         Collection nodeColl = bpDef.findBPELElements(bpDef.getConcreteModel(), pe);

                        Iterator iter = nodeColl.iterator();
                       while (iter.hasNext()) {
                             XMLNode node = (XMLNode) iter.next();
                               String partnerName = null;
                                if (node instanceof Receive) {
                                    partnerName = ((Receive)node).getPartner();
                                } else if (node instanceof Invoke) {
                                   partnerName = ((Invoke)node).getPartner();
                       }
		    // Only nodes whose partner equals the eWay port name produce a listener. A node that
		    // is neither Receive nor Invoke leaves partnerName null and is skipped.
		    if (partnerName != null && partnerName.equals(eWayPort.getName())) {
		   SqlserverDatabaseObjectTypeDefinition otd = (SqlserverDatabaseObjectTypeDefinition)pe;

			      psList = otd.getPreparedStmts();

			      // Qualified listener port type. For example, namespace "urn:x", path
			      // "Top/Orders" and listener port type "Listen" give "{urn:x/Top/Orders}Listen".
			      qPortType = "{" + otd.getNamespace() + "/" +
			    	  getPathFromProject(otd.getParentProject(), otd.getName()) + "}" +
				      otd.getListenerPortType();

			      otdMeta = getOtdMeta(otd);							
			      pkgName = otdMeta.getPackageName();

		// Each matching activity merges the endpoint-listener template into the EJB folder. The
		// file path depends only on mdbName, which depends only on the codelet name, so every
		// matching activity writes the same path.
		VelocityHelper velocityHelper = codeGen.createVelocityHelper();
		VelocityContext vctx = velocityHelper.createContext();
		  resourceName = getDeployable().getName();
		  destName = getCMLink().getDestinationNode().getName();
		  mdbName = STC_PREFIX + "_" + MDB_PREFIX + "_" +  getName().getLocalPart();
		  vctx.put("package", pkgName);
		  vctx.put("psList", psList);
		  vctx.put("qPortType", qPortType);
		  vctx.put("mdbName", mdbName);
		  vctx.put("resourceName", resourceName);
		  vctx.put("destName", destName);
		  // The activity's partner name goes into the template along with the package, prepared
		  // statements, port type and names.
		  vctx.put("partnerName", partnerName);

		File mdbFile = new File(ejbFolder.getDir() + File.separator +
								 mdbName + ".java");
		Template template = velocityHelper.getTemplate("velocity-templates/SqlservereWay"+ "/" + "Sqlserver_EndPointListener.vm");
		velocityHelper.writeMergedFile(mdbFile, vctx, template);
		//Create otd jar file from OTD
		generateOtdJarFile(ejbFolder, otd);
		    }
	   }
          }

	}

	// psList is set only when some activity matched. A business process with no match gets no
	// compile settings, library jars or archive, and the method still returns normally.
	if (psList != null) {
	// Replaces the folder's compile attributes outright: compiler version javac1.3, J2EE
	// environment included, and the EJB folder itself as extension directory, which is where the
	// OTD classes were generated.
	ejbFolder.setCompileAttributes(new CodeGenFileSystem.
	CompileAttributes()
	{
	  public String getClassPath()
	  {
	      return null;
	  }

	  public String getCompilerVersion()
	  {
	      return "javac1.3";
	  }

	  public String getDestDir()
	  {
	      return null;
	  }

	  public String getExtDirs()
	  {
	    return ejbFolder.getDir().getAbsolutePath();
	  }

	  public String getSourceDir()
	  {
	      return null;
	  }

	  public boolean includeJ2EEEnvironment()
	  {
	      return true;
	  }
      });



    File jar = null;

    jar = codeGen.createCodeGenHelper().getJar(
	getClass().getClassLoader(), "com.cyvonor.connector.appconn.common.ApplicationConnection");
    fs.addApplicationAPI(jar, this);

    jar = codeGen.createCodeGenHelper().getJar(
	getClass().getClassLoader(), "com.cyvonor.connector.appconn.common.ApplicationConnectionFactory");
    fs.addApplicationAPI(jar, this);

    jar = codeGen.createCodeGenHelper().getJar(
	getClass().getClassLoader(), "com.cyvonor.connector.framework.eway.EwayResourceAdapter");
    fs.addApplicationAPI(jar, this);

    jar = codeGen.createCodeGenHelper().getJar(
	getClass().getClassLoader(), "com.cyvonor.configuration.Configuration");
    fs.addApplicationAPI(jar, this);

    jar = codeGen.createCodeGenHelper().getJar(
	getClass().getClassLoader(), "com.cyvonor.connector.appconn.db.DbApplicationConnectionFactory");
    fs.addApplicationAPI(jar, this);

    jar = codeGen.createCodeGenHelper().getJar(
	getClass().getClassLoader(), "com.cyvonor.connector.sqlserveradapter.base.ActivationSpecImpl");
    fs.addApplicationAPI(jar, this);

    jar = codeGen.createCodeGenHelper().getJar(
	getClass().getClassLoader(), "com.cyvonor.gjc.spi.ManagedConnectionFactory");
    fs.addApplicationAPI(jar, this);

    jar = codeGen.createCodeGenHelper().getJar(
	getClass().getClassLoader(), "com.JaldeLor.sqlserver.jdbc.base.BaseConnection");
    fs.addApplicationAPI(jar, this);

    jar = codeGen.createCodeGenHelper().getJar(
	getClass().getClassLoader(), "com.JaldeLor.sqlserver.pool.ConnectionPool");
    fs.addApplicationAPI(jar, this);

    jar = codeGen.createCodeGenHelper().getJar(
	getClass().getClassLoader(), "com.JaldeLor.sqlserver.util.UtilResource");
    fs.addApplicationAPI(jar, this);

    jar = codeGen.createCodeGenHelper().getJar(
	getClass().getClassLoader(), "com.JaldeLor.StcDbLicense");
    fs.addApplicationAPI(jar, this);

    jar = codeGen.createCodeGenHelper().getJar(
	getClass().getClassLoader(), "com.JaldeLor.sqlserver.jdbcspy.SpyDriver");
    fs.addApplicationAPI(jar, this);

    jar = codeGen.createCodeGenHelper().getJar(
	getClass().getClassLoader(), "com.JaldeLor.sqlserver.jdbc.sqlserver.SQLServerDriver");
    fs.addApplicationAPI(jar, this);

	jar =  codeGen.createCodeGenHelper().
			getJar(getClass().getClassLoader(),PersistableMessage.class.getName());
		fs.addApplicationAPI(jar,this);

		jar = getCodeGenFrw().createCodeGenHelper().getJar(
			getClass().getClassLoader(),"com.cyvonor.connector.persistence.bpel.PersistentBeanMessageWrapper");
		fs.addApplicationAPI(jar,this);

    jar = codeGen.createCodeGenHelper().getJar(
	getClass().getClassLoader(),"com.cyvonor.connector.logging.LogFactory");
    fs.addApplicationAPI(jar, this);


    jar = codeGen.createCodeGenHelper().getJar(
	getClass().getClassLoader(), getClass());	
    fs.addApplicationAPI(jar, this);

	 	// generate rar package
                rarFile = generateRarFile();
		// rarFile is kept because getInboundResourceName derives the resource adapter name from
		// it.
		fs.addConnector(rarFile, this);
	}
      }
      catch (Exception e) {
        logger.severe(e.toString());

	throw new CodeGenException(cMessages.getString(
			    "ERROR_CODEGEN_BPEL_CODELET_INBOUND")+ "(ERROR_CODEGEN_BPEL_CODELET_INBOUND)", e);
     }
    }

     /**
     * Get listener type
     *
     * @return listener type
     * @throws RepositoryException thrown in case of a repository error
     */
    private String getListenerType() throws RepositoryException {
          // Listener name of the link's external type. It selects the message-listener section of
          // the connector template and serves as the MDB messaging type.
          ConnectorConfiguration connectorConfig = getCMLink().
  	getConnectorConfiguration();
          EWayConfiguration eway = (EWayConfiguration) connectorConfig;
          ExternalType extType = eway.getExternalType();
          String listener = extType.getListenerName();

          return listener;
	}
  
  private File generateRarFile() throws CodeGenException {
	 	ModuleManager moduleManager = null;
	    FileManager fileManager = null;

	    try {
		moduleManager = (ModuleManager)
		    codeGen.getRepository().getAPI("ModuleManager/SBYN900");
		fileManager = codeGen.getRepository().getUserFileManager();
	    }
	    catch (RepositoryException e) {
		logger.severe(e.toString());
	    }

	    // Stores the generator in the rarGen field, which generateDeploymentProfile later reads
	    // for the configuration template and instance. No pool sizing or transaction mode is set
	    // for the inbound archive.
	    rarGen = new RARGenerator(getProjectDeployment(),
		moduleManager, fileManager, codeGen.createVelocityHelper(),
		codeGen.createAntTasksWrapper(),
		null, 
		codeGen, 		
		getDeployableIntegrationServer( partnerNode), true);
		
		try {
	        // mXAAObj comes from preFileGeneration, so that method must run before generateFiles.
	        String probabilityToFail =new Integer(mXAAObj.getProbabiltyIndexForCommitToFail()).toString();
	        rarGen.setAdditionalConfigurationParams("ProbabilityIndexForCommitToFail","String",probabilityToFail);		
		findMBeanObjectName();
	    	if (getMBeanObjectName() == null)   { 	  
	            logger.severe("Unexpected null MBean name");
	            throw new RuntimeException("Unexpected null MBean name");
			}		    	
		    rarGen.setRAMBeanName(getMBeanObjectName());
		    	if (mProjInfoConfig == null)   { 	  
		            logger.severe("Failed to acquire Project Info");
		            throw new RuntimeException("Failed to acquire Project Info");
				}		    	
		    rarGen.setProjectInfo(mProjInfoConfig);
		    return rarGen.generatePackage(getCMLink(),
						  extApp, new File (tempFolder.getDir().
												getAbsolutePath()));	
	}
	catch (Exception e) {
	logger.severe(e.toString());
	throw new CodeGenException(cMessages.getString(
	"ERROR_CREATE_RARPACKAGE")+ "(ERROR_CREATE_RARPACKAGE)",
	e);
	}
  	}


    /**
     * Returns EWay EJB descriptor information (MDB definition)
     *
     * @return Sqlserver MDB information
     */
  public DeploymentProfileGenerator.MDBAttributes getEntryPointAttributes() {
	// Describes the listener MDB for the deployment descriptor. The bean class equals the mdbName
	// of the generated source file, and the transaction attribute is always Required.
	try {
		final String mdbName = STC_PREFIX + "_" + MDB_PREFIX + "_" +
		    getName().getLocalPart();
		final DeploymentProfileGenerator dpGen = codeGen.
		    createDeploymentProfileHelper();
		final String ejbName = name.getLocalPart();

		return new DeploymentProfileGenerator.InboundConnectorMDBAttributes() {
		    public String getEjbClass() {
			return mdbName;
		    }

		public String getEjbName() {
		    return ejbName;
		}

		public String getLocalJndiName() {
		    // Builds the local JNDI name from this codelet's own name, reached through the
		    // qualified outer reference because the anonymous class shadows it.
		    return dpGen.createLocalJNDIForDeployedService(InboundSqlserverBPELCodelet.this.name);
		}

		public String getMessagingType() {
		    String type = null;

		    // A repository failure is logged and leaves the messaging type null.
		    try {
			type = getListenerType();
		    }
		    catch (RepositoryException e) {
			logger.severe(e.toString());
		    }
		    return type;
		}

		public String getInboundResourceName() {
		    // Null until generateRarFile has run inside generateFiles.
		    if (rarFile == null) {
			return null;
		    }
			// Cuts the name at the first ".rar"; for example, "sqlserver.rar" gives "sqlserver".
			int ext = rarFile.getName().indexOf(".rar");
		    return rarFile.getName().substring(0, ext);
		}

		public String getResourceAdapterMid() {
		    String midName = null;

		    if (getInboundResourceName() != null) {
			// Example: EAR file "app.ear" and resource "sqlserver" give "app.ear#sqlserver";
			// without an archive the result is null.
			midName = getCodeGenFrw().getEarFileName(getProjectDeployment()) +
			    "#" + getInboundResourceName();
		    }
		    return midName;
		}

		public String getActivationConfigInstanceProperty() {
		    return null;
		}

		public String getActivationConfigTemplateProperty() {
		    return null;
		}

		public String getTransactionAttribute() {
		    return "Required";
		}
		};
	    }
        catch (Exception e) {
		logger.severe(e.toString());
	  // Failures while building the attributes are rethrown as unchecked IllegalArgumentException
	  // carrying the cause's message.
	  throw new IllegalArgumentException(e.
					     getLocalizedMessage());
	 }
    }

    /**
     * Checks whether codelet generates MDB
     * @return true when MDB is generated
     */
      public boolean isEntryPointToDeployedService() {
	return true;
    }

    /**
     * Checks whether codelet generages deployed services
     *
     * @return true when codelet has deployed services
     */
    public boolean isDeployedService() {
	return false;
    }


 	/*
 	 * The inbound codelet has no deployed service attributes.
 	 */
 	public DeployedServiceAttributes getDeployedServiceAttributes()
 	{
 		return null;
 	}

	/**
	 * Generate deployment descriptors
	 *
	 * @param fs                              codegen file system
	 * @throws CodeGenException               generation failure
	 */
      public void generateDeploymentProfile(final CodeGenFileSystem fs) throws
         CodeGenException
      {
        try {

	        // A failure while reading the connector template is turned into a CodeGenException by
	        // the catch below.
	        if (getEwayInboundMBeanClass() == null)   return;

		DeploymentProfileGenerator dpGen = getCodeGenFrw().
		    createDeploymentProfileHelper();
		String ejbName = name.getLocalPart();

	        /**
	         * Add the inbound MBean information and the configuration as activation configuration properties
	         */
		addInboundMBeanProperties(dpGen, ejbName);
		dpGen.addGlobalObjectFactoryBean (ejbFolder, "SqlserverEwayObjectFactory", "com.cyvonor.sqlserver.runtime.ejb.DBMessageFactory");
		
		// Requires rarGen from generateRarFile; the Configuration property combines the archive's
		// configuration template and instance into one value.
		dpGen.addActivationConfigProperty(ejbFolder,
						  ejbName,
						  "Configuration",
						  ConfigurationHelper.buildConfiguration(
							  new String(rarGen.getConfigTemplate()),
							  new String(rarGen.getConfigInstance())));
		// Project information is serialized the same way: its template and its current values are
		// combined into one ProjectInfo property.
		dpGen.addActivationConfigProperty(ejbFolder,
						  ejbName,
						  "ProjectInfo",
						  ConfigurationHelper.buildConfiguration(
							  ConfigurationHelper
							  .getConfigTemplateAsString(mProjInfoConfig),
							  mProjInfoConfig.getAsString()));	    
	        // Exposes projectId, the "project=...,deployment=..." context string, to the MDB as an
	        // environment entry.
	        dpGen.addEnv(ejbFolder,
						   ejbName,
						   "stc/SQLSERVERADAPTER/EwayContextName",
	                       "java.lang.String",
	                       getProjectId());
        } catch (Exception e) {
	                logger.severe("Error adding MBean info in activation config properties : " + e.toString());
			throw new CodeGenException(e.toString());


        }
    }

    public void postDeploymentProfileGeneration(CodeGenFileSystem fs) throws
        CodeGenException {
    }

	public void preDeploymentProfileGeneration(CodeGenFileSystem fs) throws
	    CodeGenException {
    }

	public void postFileGeneration(CodeGenFileSystem fs) throws
	    CodeGenException {
    }

   public void preFileGeneration(CodeGenFileSystem fs) throws CodeGenException 
	{
		try {
			 // Registers the link's destination business process with transaction type 0, whatever
			 // the connector template says.
			 ProcessingNode targetPN = (ProcessingNode)((CMLink)deployable).getDestinationNode();
			 Deployable deployableXAAObj = deployable;
			 // inbound always registers as no transaction
			 int transactionType = 0;	
			 mXAAObj = new XAAObjectImpl(targetPN,deployableXAAObj,transactionType,0);
			 codegen.registerTransaction(mXAAObj);			
		}catch(RepositoryException re){
			throw new CodeGenException("Error while registering the transaction information with framework",re);
		}
	}

    
    /**
     * Adds the Inbound MBEAN propertes as activation config properties to the MDB.
     */
    private void addInboundMBeanProperties(DeploymentProfileGenerator dpGen, String ejbName) throws Exception {
	    String ewayInboundMBeanClass;
	        
	    // The MBean class is looked up again here, so the template is read twice per
	    // generateDeploymentProfile call.
	    if ((ewayInboundMBeanClass = getEwayInboundMBeanClass()) != null) {
		    	dpGen.addActivationConfigProperty(ejbFolder,
		    	ejbName,
		    	"EwayActivationSpecMBeanClass", ewayInboundMBeanClass);

		    	// The MBean name is wrapped in CDATA so characters XML would otherwise interpret,
		    	// such as '<' and '&', are kept literally.
		    	String cdataWrapped = "<![CDATA[" + getEwayInboundMBeanName() + "]]>";
			dpGen.addActivationConfigProperty(ejbFolder,ejbName,"EwayActivationSpecMBeanName", cdataWrapped);
	        } else {
	                logger.severe("Unable to add Inbound MBean properties in EJB descriptor");
			throw new Exception("Unable to add Inbound MBean properties in EJB descriptor");
	        }
    }
  

    /**
     * Recomputes the name on every call, and treats null as an error.
     */
    private String getEwayInboundMBeanName() throws Exception {
	    try {  
	    	findMBeanObjectName();
		    String mbeanName = getMBeanObjectName();
	    	if (mbeanName == null) {
		            logger.severe("Unexpected null MBean name");
		            throw new RuntimeException("Unexpected null MBean name");
	    	}		    	
		    	return mbeanName;	
	    }catch (Exception e) {
		logger.severe("Unable to create Inbound MBean name");
		throw e;
	    }
    }

  
    private String getEwayInboundMBeanClass() throws Exception {
	 	ExternalApplicationType extAppType =  extApp.getExternalApplicationType();  
	 	byte[] connectorTemplate =  extAppType.getConnectorTemplate();
	 	
		Factory factory = new Factory();

		IConfiguration iCfg =
		factory.getConfiguration(connectorTemplate,
		null);
		// Walks the connector template down to the activation spec's required property
		// EwayActivationSpecMBeanClass, under the message listener named by getListenerType; the
		// value's string form is the class name.
		String activationSpecClassName =	iCfg.getSection("connector").getSection("resourceadapter").
			getSection("inbound-resourceadapter").
			getSection("messageadapter").
			getSection("messagelistener").
			getSection(getListenerType()).
			getSection("activationspec").
			getSection("required-config-property").
			getParameter("EwayActivationSpecMBeanClass").getValue().toString();

			return activationSpecClassName;
    }


    protected String getProjectId() {
      return this.projectId;
  }

  protected void setProjectId(String projectId) {
      this.projectId = projectId;
  }

    
  /**
   * Get the EJB config property section  "ActivationSpecMBeanName"
   * @return activationSpecClassName
   */
  protected String getMBeanObjectName() {
    	return this.mBeanObjectName;
  }

  /**
	 * Name of the Eway instance within a deployable
	 */
	protected void findMBeanObjectName() throws RepositoryException, CodeGenException {  
		// Unlike the outbound codelets, no environment element name is passed, since this codelet
		// holds no resource reference.
		mBeanObjectName = ObjectNameGenerator.getInstance().getObjectName
				(getProjectDeployment().getParentProject(),codeGen, getDeployable());
	}  
	
	
	public IntegrationServer getDeployableIntegrationServer(
		final ProcessingNode partnerNode) throws CodeGenException {
		/*Integration server for this deployment
		 * Need Project(deployable) and projectDeployment for that..
		 */
		IntegrationServer is = null;
		String partnerName = null;
		try {
       			// Same partner-node lookup as in the outbound codelets; generateRarFile hands its
       			// result to RARGenerator.
       			partnerName = partnerNode.getName();
			is =  (IntegrationServer) getProjDeploy().
	      		getDeployedElement(partnerNode,
				getProjDeploy().getEnvironment());
			return is;
		}
	    catch (RepositoryException e) {
		logger.warning(e.toString());
	    throw new CodeGenException(e.getLocalizedMessage(),e);
		}		

		  catch (ClassCastException e) {
		    String msg = MessageFormat.format(cMessages.getString(
		      "WARN_NODE_DEPLOY"), partnerName)  +
		      "(WARN_NODE_DEPLOY)";
		    logger.warning(msg);
		    throw new CodeGenException(msg);
		  }



	}
  
	
}

}
