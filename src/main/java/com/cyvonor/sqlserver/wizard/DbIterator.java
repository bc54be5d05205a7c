/*
 * Runs a seven-step wizard that collects SQL Server connection details and object selections, then
 * builds and stores a database OTD. The current step is held in index, and nextPanel and
 * previousPanel move it through getNextStep and getPreviousStep. Those two skip the tables,
 * procedures and prepared-statement steps when the matching flags in the WizardDescriptor are
 * false, so setWizard must be called before navigating. generateOtd copies the collected
 * properties into a DbBuilderSpec, builds the OTD into container, binds it into the project and
 * attaches a generated WSDL. It then checks in a new OTD, or saves and reloads an overwritten one,
 * and cleans up if any step throws.
 */
package com.cyvonor.sqlserver.wizard;

import com.cyvonor.bpms.common.model.wsdl.WSDLDocument;
import com.cyvonor.egate.gui.projectexplorer.ProjectNode;
import com.cyvonor.egate.gui.projectexplorer.ProjectTree;
import com.cyvonor.egate.toolbus.toolAction.ToolNode;
import com.cyvonor.guirepositorymanager.GUIRepositoryManager;
import com.cyvonor.model.common.ObjectTypeDefinition;
import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.otd.forest.OtdContext;
import com.cyvonor.otd.forest.OtdMetaContainer;
import com.cyvonor.otd.forest.provider.OtdCommonModule;
import com.cyvonor.otd.forest.provider.OtdXMLUtil;
import com.cyvonor.otdeditor.app.OtdMainApp;
import com.cyvonor.otdeditor.view.OtdObjectTopComponent;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.sqlserver.builder.DBMetaData;
import com.cyvonor.sqlserver.builder.DbBuilderSpec;
import com.cyvonor.sqlserver.builder.DbOtdBuilder;
import com.cyvonor.sqlserver.builder.Memento;
import com.cyvonor.sqlserver.builder.wsdl.WSDLGenerator;
import com.cyvonor.sqlserver.repository.SqlserverDatabaseObjectTypeDefinition;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Logger;

import javax.swing.event.ChangeListener;

import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;
import org.openide.WizardDescriptor;
import org.openide.nodes.Node;
import org.openide.util.NbBundle;

public class DbIterator {
    /**
     * Concatenating the Class object uses Class.toString, so the logger name ends in "class "
     * followed by the qualified name.
     */
    private static final Logger mLogger = Logger.getLogger("STC.eWay.DB.SQLServer." + com.cyvonor.sqlserver.wizard.DbIterator.class);

    /**
     * Standard Property labels: They are stored in the WizardDescriptor 
     */
    public static final String PROP_DBMETADATA = "DBMetaData";
    public static final String PROP_SCHEMAS = "Schemas";
    public static final String PROP_DATABASENAME = "DATABASENAME";
    public static final String PROP_OPTPARMS = "OptionalParms";
    
    /**
     * Assigned by createPanels; nextPanel asks it whether a connection can be made before leaving
     * the first step.
     */
    private ConnectionPanel connectPanel = null;
    // Following are the steps for the wizard
    private static final int STEP_CONNECT = 0;
    /**
     * These indices must match the panel order in createPanels and the step titles in createSteps,
     * because the navigation methods do arithmetic on them.
     */
    private static final int STEP_OBJECT = 1;
    private static final int STEP_TABLE = 2;
    private static final int STEP_PROCEDURE = 3;
    private static final int STEP_PREPSTMT = 4;
    private static final int STEP_OTDNAME = 5;
    private static final int STEP_REVIEW = 6;
    /**
     * Set through setWizard; getNextStep and getPreviousStep read properties from it and fail with
     * a NullPointerException if it is unset.
     */
    private WizardDescriptor wiz = null;
    /**
     * Kept in a field so the catch block of generateOtd can roll back seeds on a builder created
     * earlier in the same call.
     */
    private DbOtdBuilder dbBuilder = null;
	
    protected boolean newOtd = true;
    /**
     * generateOtd creates this only for a new OTD; when overwriting, it must already hold the
     * looked-up container, or generateOtd shows an error and stops.
     */
    protected OtdMetaContainer container = null;
    /**
     * Handed to the builder only on overwrite; otherwise it is left unused here.
     */
    protected Memento mJavaNameMemento = null;
    
    public void setWizard(WizardDescriptor wiz) {
        this.wiz = wiz;
    }

    /**
     * The array order defines the step numbers used throughout the class; reordering it breaks
     * getNextStep, getPreviousStep and the cast in the OTD-name step.
     */
    protected WizardDescriptor.Panel[] createPanels() {
        connectPanel = new ConnectionPanel();
        return new WizardDescriptor.Panel[] {
            connectPanel,
            new ObjectsPanel(),
            new TablesPanel(),
            new ProceduresPanel(),
            new PrepStmtsPanel(),
            new OtdNamePanel(),
            new ReviewPanel(),
        };
    }

    /**
     * Titles are in the same order as createPanels, one per panel.
     */
    protected String[] createSteps() {
        return new String[] {
            NbBundle.getMessage(DbIterator.class, "STEP_Connection"),
            NbBundle.getMessage(DbIterator.class, "STEP_Objects"),
            NbBundle.getMessage(DbIterator.class, "STEP_Tables"),
            NbBundle.getMessage(DbIterator.class, "STEP_Procedures"),
            NbBundle.getMessage(DbIterator.class, "STEP_PrepStmts"),
            NbBundle.getMessage(DbIterator.class, "STEP_OtdName"),
            NbBundle.getMessage(DbIterator.class, "STEP_Review"),
        };
    }

    /**
     * Position in panels, from 0 to panels.length - 1, changed only by nextPanel and
     * previousPanel.
     */
    protected transient int index;

    protected transient WizardDescriptor.Panel[] panels;

    /** 
     * Disconnect the DB. Called when the Wizard is finished.
     */
    protected void disconnectDb(WizardDescriptor wiz) {
        // Failures are logged and shown to the user rather than rethrown, so the caller continues
        // after a failed disconnect; a missing DBMetaData property is simply skipped.
        try {
            DBMetaData dbMeta = (DBMetaData)wiz.getProperty(PROP_DBMETADATA);
            if (dbMeta != null) {
                dbMeta.disconnectDB();
            }
        } catch (Exception e) {
            ErrorManager.getDefault().log(ErrorManager.ERROR, e.getMessage());
            ErrorManager.getDefault().notify(ErrorManager.ERROR, e);
        }
    }
    
	/**
	 * Returns null when no localized image is found.
	 */
	private Image getWizardImage() {
		URL url = NbBundle.getLocalizedFile("com.cyvonor.sqlserver.wizard.images.WizardSide", "jpg");
		return url == null ? null : Toolkit.getDefaultToolkit().getImage(url);
	}

	public final void addChangeListener(ChangeListener l) {
	}
	
	public final void removeChangeListener(ChangeListener l) {
	}

    /**
     * A missing flag counts as selected. Example from STEP_OBJECT (1) with tables and procedures
     * off but prepared statements on: 2, then 3, then 4, giving STEP_PREPSTMT. With all three off
     * the result is 5, STEP_OTDNAME.
     */
    private int getNextStep(int currStep) {
        Boolean showTables = (Boolean) wiz.getProperty("TablesViewsSelected");
        Boolean showProcedures = (Boolean) wiz.getProperty("ProceduresSelected");
        Boolean showPrepStmts = (Boolean) wiz.getProperty("PrepStmtsSelected");
        if (showTables == null) showTables = Boolean.TRUE;
        if (showProcedures == null) showProcedures = Boolean.TRUE;
        if (showPrepStmts == null) showPrepStmts = Boolean.TRUE;
        // If Table was not selected on last screen, don't show it
        int nextStep = currStep + 1;
        // Each skip is nested, so the chain stops at the first selected object type after the
        // current step.
        if (currStep == STEP_OBJECT) {
            if (!showTables.booleanValue()) {
                nextStep++;
                // If Procedures was not selected on last screen, don't show it
                if (!showProcedures.booleanValue()) {
                    nextStep++;
                    // If PrepStmts not selected on last screen, don't show it
                    if (!showPrepStmts.booleanValue()) {
                        nextStep++;
                    }
                }
            }
        }
        else if (currStep == STEP_TABLE) {
            if (!showProcedures.booleanValue()) {
                nextStep++;
                // If PrepStmts not selected on last screen, don't show it
                if (!showPrepStmts.booleanValue()) {
                    nextStep++;
                }
            }
        }
        else if (currStep == STEP_PROCEDURE) {
            if (!showPrepStmts.booleanValue()) {
                nextStep++;
            }
        }
        else if (currStep == STEP_OTDNAME) {
        	// Stay on the name panel if the entered OTD name differs from the
        	// original one and is already in use.
	    	String originalOtdName = (String) wiz.getProperty("OriginalOtdName");
	    	// The casts require the panel at STEP_OTDNAME to be an OtdNamePanel whose component is
	    	// an OtdNameVisualPanel.
	    	OtdNamePanel otdpanel = (OtdNamePanel) panels[currStep];
	    	OtdNameVisualPanel otdvisualpanel = (OtdNameVisualPanel) otdpanel.getComponent();
	    	
        	// A new OTD has no original name, so its name is always checked; an edited OTD is
        	// checked only when the name was changed.
        	if((null == originalOtdName) ||
        	   ((null != originalOtdName) && (0 != originalOtdName.compareTo(otdvisualpanel.getOtdName()))))
        	{
		    	if(otdvisualpanel.isOtdNameInUse())
	    		{
	    			// nextStep was STEP_OTDNAME + 1, so this returns the current step and the
	    			// wizard stays on the name panel.
	    			nextStep--;
	    		}
        	}
        }
        
        return nextStep;
    }

    /**
     * Mirror of getNextStep. Example from STEP_OTDNAME (5) with prepared statements and procedures
     * off but tables on: 4, then 3, then 2, giving STEP_TABLE. With all three off the result is 1,
     * STEP_OBJECT.
     */
    private int getPreviousStep(int currStep) {
        Boolean showTables = (Boolean) wiz.getProperty("TablesViewsSelected");
        Boolean showProcedures = (Boolean) wiz.getProperty("ProceduresSelected");
        Boolean showPrepStmts = (Boolean) wiz.getProperty("PrepStmtsSelected");
        if (showTables == null) showTables = Boolean.TRUE;
        if (showProcedures == null) showProcedures = Boolean.TRUE;
        if (showPrepStmts == null) showPrepStmts = Boolean.TRUE;
        // If Table was not selected on last screen, don't show it
        int previousStep = currStep - 1;
        if (currStep == STEP_OTDNAME) {
            // If PrepStmts was not selected, dont show it
            if (!showPrepStmts.booleanValue()) {
                previousStep--;
                // If Procedures was not selected on last screen, don't show it
                if (!showProcedures.booleanValue()) {
                    previousStep--;
                    // If Tables not selected on last screen, don't show it
                    if (!showTables.booleanValue()) {
                        previousStep--;
                    }
                }
            }
        }
        else if (currStep == STEP_PREPSTMT) {
            // If Procedures was not selected, dont show it
            if (!showProcedures.booleanValue()) {
                previousStep--;
                // If Tables not selected on last screen, don't show it
                if (!showTables.booleanValue()) {
                    previousStep--;
                }
            }
        }
        else if (currStep == STEP_PROCEDURE) {
            // If Tables not selected on last screen, don't show it
            if (!showTables.booleanValue()) {
                previousStep--;
            }
        }
        return previousStep;
    }
    
    /**
     * When overWrite is true, the existing container is rebuilt and the builder is given
     * SeedOtdName. Otherwise a new container named OtdName is created.
     */
    public void generateOtd(WizardDescriptor wiz, boolean overWrite) {
        try {
        	ObjectTypeDefinition otd = null;
        	/*
        	 *  Getting values from WizardDescriptor properties
	         */
            String launchStr = (String) wiz.getProperty("Launch editor");
            // This is a List containing the list of OTDs created by
            // calling this wizard.
            List list = (List) wiz.getProperty("OTD created");
            // Created on the first call and stored back, so later calls append to the same list.
            if (list == null) {
                list = new ArrayList();
                wiz.putProperty("OTD created", list);
            }
            boolean launch;
            
	        // Only a case-insensitive "true" launches the editor; null or any other text does not.
	        if(null != launchStr && launchStr.equalsIgnoreCase("true"))
	        {
	        	launch = true;
	        }
	        else
	        {
	        	launch = false;
	        }
	        
            String dispname = (String) wiz.getProperty("DriverDisplayName");
            String driver = (String) wiz.getProperty("Driver");
            String url = (String) wiz.getProperty("URL");
            String user = (String) wiz.getProperty("UserName");
            String pwd = (String) wiz.getProperty("Password");

            Hashtable tables = (Hashtable) wiz.getProperty("TableList");
            Hashtable procedures = (Hashtable) wiz.getProperty("ProcedureList");
            Hashtable prepStmts = (Hashtable) wiz.getProperty("PrepStmtList");
            String otdName = (String) wiz.getProperty("OtdName");
            String dbType = (String) wiz.getProperty("DbType");
            String dbVendorVersion = (String) wiz.getProperty("DBVendorVersion");
            // Absent flags default to FALSE for both table and procedure name options.
            Boolean useFullTableNames = (Boolean) wiz.getProperty("UseFullTableName");
            if (useFullTableNames == null) {
            	useFullTableNames = Boolean.FALSE;
            }
            Boolean useFullProcNames = (Boolean) wiz.getProperty("UseFullProcedureName");
            if (useFullProcNames == null) {
            	useFullProcNames = Boolean.FALSE;
            }
            // Now calls OTD builder to generate the OTD
            DbBuilderSpec dbSpec = new DbBuilderSpec();
            dbSpec.setProperty("DriverDisplayName", dispname);
            dbSpec.setProperty("Driver", driver);
            dbSpec.setProperty("URL", url);
            dbSpec.setProperty("UserName", user);
            dbSpec.setProperty("Password", pwd);
            dbSpec.setProperty("DbType", dbType);
            dbSpec.setProperty("TableList", tables);
            dbSpec.setProperty("PrepStmtList", prepStmts);
            dbSpec.setProperty("ProcedureList", procedures);
            // Pass in the user specified specification
            dbSpec.setProperty("UseFullTableName", useFullTableNames);
            dbSpec.setProperty("UseFullProcedureName", useFullProcNames);
            // Only the builder spec gets the seed name; the container and the project binding
            // below still use otdName.
            if(overWrite)
    	    {
                dbSpec.setProperty("OtdName", wiz.getProperty("SeedOtdName"));
    	    }
    	    else
    	    {
                dbSpec.setProperty("OtdName", otdName);
    	    }
            dbSpec.setProperty("DBVendorVersion", dbVendorVersion);
            dbBuilder = new DbOtdBuilder(dbSpec);
            OtdContext otdContext = OtdCommonModule.getOtdContext(ProjectTree.getConnectRepository(),
        		Thread.currentThread().getContextClassLoader());
			Project project = (Project)wiz.getProperty("PROJECT");
			// Returns before anything is created, so no cleanup is needed here.
			if(project == null)
			{
				DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message("Could not locate project in which to persist OTD.", NotifyDescriptor.ERROR_MESSAGE));
				return;
			}

			String projectPath = "";
			
			try{
				// The path is resolved before any container exists; if resolution fails, the
				// method stops with nothing to undo.
				projectPath = com.cyvonor.otdwizard.common.Utils.getPathFromProject(project, otdName);
				mLogger.info("Full project path to new OTD: " + projectPath);
			} catch(RepositoryException e) {
				mLogger.severe("Could not resolve project path for OTD." + e.toString());
				DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
				"Could not determine project path in which to persist OTD.", NotifyDescriptor.ERROR_MESSAGE));
				return;
			}

    	    // Only a new OTD gets a fresh container; in overwrite mode container must already be
    	    // set.
    	    if(!overWrite)
    	    {
    	        container = otdContext.createOtd(otdName, "com.cyvonor.sqlserver.codegen.DBOtdGenerator");
    	    }

	        if(container == null)
		    {
				DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message("Could not create container in which to persist OTD.", NotifyDescriptor.ERROR_MESSAGE));
				return;
		    }

	        if(overWrite)
 	        {
        		// The old grove is cleared so buildOtd fills the container again, and the memento
        		// taken from the old OTD goes to the builder before the build.
        		container.setOtdGrove(null);
				dbBuilder.setMemento(mJavaNameMemento);
 	        }

 	        // Type and name are set after building and before binding, so the bound container
 	        // carries otdName.
 	        dbBuilder.buildOtd(container);
            container.setOtdType("com.cyvonor.sqlserver.codegen.DBOtdGenerator");
            container.setOtdName(otdName);
           	otdContext.bindOtd(container, projectPath);

            // Looked up by name after binding; it must be a SqlserverDatabaseObjectTypeDefinition
            // for the WSDL cast below.
            ProjectElement mProjectElement = project.getProjectElement(otdName);

            mLogger.info(" *** Project Element Name - " + mProjectElement.getName());

            Repository mRep = GUIRepositoryManager.getActiveRepository();				
            
    		// Regenerate the static WSDL from the OTD and store it on the
    		// ProjectElement of the OTD.
    		{
    			// The WSDL is generated from the freshly built container, serialized to a string
    			// and stored on the project element.
    			WSDLGenerator wsdlGen = new WSDLGenerator(projectPath);
    			wsdlGen.generate(container);
				WSDLDocument wsdlDoc = wsdlGen.getWSDLDocument();
				StringWriter writer = new StringWriter();
				wsdlDoc.serialize(writer);
    			
    			((SqlserverDatabaseObjectTypeDefinition)mProjectElement).setStaticWSDL(writer.toString());
    		}

           // reassign the otd after wsdl generation
           otd = (ObjectTypeDefinition) project.getProjectElement(otdName);
            
            // An edited OTD is only saved to the workspace, while a new one is checked in.
            if(overWrite)
            {
                mRep.getVersionManager().saveToWorkspace(mProjectElement);
            }
            else
            {
                mRep.getVersionManager().checkIn(mProjectElement, "Check in OTD");
            }
            
            // Refreshes the tree node's children so the rebuilt content appears.
            SqlserverDatabaseOTDNode otdNode = (SqlserverDatabaseOTDNode) ProjectTree.getRepositoryNode(otd);
            otdNode.setChildNodes();
            
            if(overWrite)
            {
                // The cached copy is dropped before the node refresh and editor reload, so they
                // see the rebuilt OTD.
                OtdXMLUtil.removeFromCache(otd);
    	        otdNode.refreshOTD(otd);
    	        OtdMainApp.reloadOTD(projectPath, otd, container);
            } else
            {
    	        // The editor result is recorded in the shared "OTD created" list.
    	        list.add(OtdMainApp.startOtdApp(launch, projectPath, otd));
            }
        } catch(Exception e) {
            // Errors during cleanup are only logged, and the original exception is reported once.
            String errMsg = "";
            
            if(overWrite)
            {
                try 
                {
                    errMsg = "Error in editing an existing OTD, rollback to the original OTD";
    	            mLogger.severe(e.getMessage() + e.toString());
                    ErrorManager.getDefault().log(ErrorManager.ERROR, errMsg);
	                ErrorManager.getDefault().notify(ErrorManager.ERROR, new Exception(errMsg));

                    // dbBuilder can still be null if the failure happened before the builder was
                    // constructed.
                    if(null != dbBuilder)
                    {
                        dbBuilder.rollbackOtdSeeds();
                    }
                } 
                catch(Exception rolE) 
                {
                    mLogger.info("Failed to rollback the seed since the modified OTD is bad " + rolE.getMessage());
                }
            } 
            else 
            {
                try
 	            {
        	            errMsg = "Error in creating a new OTD, deleting a bad OTD";
                    // delete() acts on the node of the new OTD, found by its name in the project.
                    delete(ProjectTree.getRepositoryNode(((Project) wiz.getProperty("PROJECT")).getProjectElement((String) wiz.getProperty("OtdName"))));
                }
                catch(Exception delE)
                {
                    mLogger.info("Failed to delete the the bad OTD" + delE.getMessage());
                }
                ErrorManager.getDefault().log(ErrorManager.ERROR, e.getMessage());
                ErrorManager.getDefault().notify(ErrorManager.ERROR, e);
            }
        }
    }
    
    /**
     * Removes the given node's element from its project, drops the node from its parent and
     * closes any editor open on it. Throws when there is no node or the node has no element.
     * When the element has no parent project, the parent node's project is used.
     */
    private void delete(Node n) throws Exception
    {
    		if(n == null)
    			throw new Exception("Null Selected Node.");

    		Node np = n.getParentNode();
    		
    		ProjectElement pe = ((ToolNode)n).getProjectElement();
    		if(pe == null)
    		{
    			throw new Exception(NbBundle.getMessage(this.getClass(), "ERROR_DELETE_OTD"));
    		}
       		// Throws ClassCastException if the element is not a SQL Server OTD; the name is read
       		// from it after deletion to build the editor path.
       		SqlserverDatabaseObjectTypeDefinition otd = (SqlserverDatabaseObjectTypeDefinition) pe;
    		
    		Project p = pe.getParentProject();
    		if (p != null) {
    			p.deleteProjectElement(pe);
    		} else {
    			// Fallback for an element without a parent project; it needs the parent node to be
    			// a ProjectNode.
    			p = ((ProjectNode)np).getProject();
    			p.deleteProjectElement(pe);
    		}
    		
    		// The node is removed from its parent only after the element is deleted from the
    		// project.
    		np.getChildren().remove(new Node [] {n});
        	String path = com.cyvonor.otdwizard.common.Utils.getPathFromProject(p, otd.getName());
            OtdObjectTopComponent otc = OtdMainApp.getOtdTopComponent(path);
            if(otc != null)
            	otc.close();
    }
    
    /**
     * The count covers all panels, including skipped ones: with index 2 and seven panels the
     * bundle gets 3 and 7.
     */
    public String name() {
        return NbBundle.getMessage(DbIterator.class, "TITLE_x_of_y", // NOI18N
            new Integer(index + 1), new Integer(panels.length));
    }

    public boolean hasNext() {
        // With seven panels this is true up to index 5.
        return index < panels.length - 1;
    }

    public boolean hasPrevious() {
        return index > 0;
    }

    /*
     * Increase the step counter if the current panel is valid.
     */
    public void nextPanel() {
        if (!hasNext()) throw new NoSuchElementException();
        // If the first step cannot connect, the method returns without moving and without
        // throwing.
        if (index == STEP_CONNECT) {
            if (!connectPanel.canConnectToDb()) return; // Current panel is not valid
        }

        index = getNextStep(index);
    }

    public void previousPanel() {
        if (!hasPrevious()) throw new NoSuchElementException();
        index = getPreviousStep(index);
    }

    /**
     * Reads panels directly, so panels must already be built.
     */
    public WizardDescriptor.Panel current() {
        return panels[index];
    }
}
