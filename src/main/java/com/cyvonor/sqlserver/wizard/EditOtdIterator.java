package com.cyvonor.sqlserver.wizard;

import com.cyvonor.eways.utils.ProjectElementPathHelper;
import com.cyvonor.guirepositorymanager.GUIRepositoryManager;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.otd.forest.OtdContext;
import com.cyvonor.otd.forest.provider.OtdCommonModule;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.sqlserver.builder.Memento;
import com.cyvonor.sqlserver.repository.SqlserverDatabaseObjectTypeDefinition;

import java.awt.Component;
import java.io.IOException;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.JComponent;

import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

/**
 * This class controls running the edit database OTD wizard.
 */
public class EditOtdIterator extends DbIterator implements WizardDescriptor.InstantiatingIterator {
    private static final Logger mLogger = Logger.getLogger("STC.eWay.DB.Sqlserver." + com.cyvonor.sqlserver.wizard.EditOtdIterator.class.getName());
    
    private ProjectElement projElement = null;
    private WizardDescriptor wiz = null;  

	/*
	 * Constructor
	 * @param element The ProjectElement associated with the OTD.
	 */
	public EditOtdIterator(ProjectElement element) {
		// This iterator edits an existing OTD instead of creating one.
		newOtd = false;
		projElement = element;
	}
	
	/**
	 * Sets the wizard descriptor used by this iterator.
	 * @param wiz The wizardDescriptor associated with the wizard.
	 */
    public void setWizardDescriptor(WizardDescriptor wiz) {
        setWizard(wiz);
        this.wiz = wiz;
    }
    
    public void initialize(WizardDescriptor wizard) {
    }

    public void uninitialize(WizardDescriptor wiz) {
        // Clearing panels makes the next getPanels call rebuild them and reload the OTD into the
        // same wizard, which is kept for that.
        this.wiz = wiz;
        panels = null;
        disconnectDb(wiz);
    }
    
    public Set instantiate() throws IOException {
    	 return null;
    }
    
    public WizardDescriptor.Panel current() {
        // Goes through getPanels so the first access creates and loads the panels.
        return getPanels() [index];
    }
    	 
    protected final int getIndex() {
        return index;
    }

    protected final WizardDescriptor.Panel[] getPanels() {
        // Panels are created and filled from the OTD once per wizard run.
        if (panels == null) {
            panels = createPanels();
            /*
             * Load the panels with the data from the OTD.
             */
            init();
        }
        
        return(panels);
    }

    protected final String[] getSteps() {
        String[] steps = null;

        if (steps == null) {
            steps = createSteps();

            for (int i = 0; i < panels.length; i++) {
                Component c = panels[i].getComponent();

                // A step with no bundle text falls back to its panel's component name.
                if (steps[i] == null) {
                    steps[i] = c.getName();
                }

                // Each Swing panel receives its own index and the full step list.
                if (c instanceof JComponent) { // assume Swing components
                    JComponent jc = (JComponent) c;

                    // Step #.
                    jc.putClientProperty("WizardPanel_contentSelectedIndex", new Integer(i)); // NOI18N
                    // Step name (actually the whole list for reference).
                    jc.putClientProperty("WizardPanel_contentData", steps); // NOI18N
                }
            }
        }

        return steps;
    }
    
    /**
     * This Retrieves the values from the OTD for repopulation of the wizard panels.
     */
    private void init() {
		try {
			// Requires panels to exist and the wizard descriptor to be set. A null element leaves
			// the panels unfilled.
			if( null != projElement)
		    {
				SqlserverDatabaseObjectTypeDefinition otd = (SqlserverDatabaseObjectTypeDefinition)projElement;
		        Repository rep = GUIRepositoryManager.getActiveRepository();
		        OtdContext context = OtdCommonModule.getOtdContext(rep,
					Thread.currentThread().getContextClassLoader());
	            // This is the container that generateOtd rebuilds in place when editing.
	            container = context.lookUpOtd(ProjectElementPathHelper.getAbsoluteProjectPath(otd));
	            String repositoryOtdName = projElement.getName();

				mJavaNameMemento = new Memento();
				mJavaNameMemento.analyze(container);

			    // Setup all the selection fields of the panels.
			    ((ConnectionPanel)panels[0]).init(mJavaNameMemento);
			    // Builds every panel's component before panels 1 to 5 are filled from the memento.
			    for (int i = 0; i < panels.length; i++) {
			        panels[i].getComponent();
			    }
                ((ObjectsPanel)panels[1]).init(mJavaNameMemento);
                ((TablesPanel)panels[2]).init(mJavaNameMemento);
	            ((ProceduresPanel)panels[3]).init(mJavaNameMemento);
	            ((PrepStmtsPanel)panels[4]).init(mJavaNameMemento);
	            ((OtdNamePanel)panels[5]).init(repositoryOtdName);
				
	            // When editing, SeedOtdName becomes the builder name, and OriginalOtdName lets the
	            // name panel accept the unchanged name.
	            wiz.putProperty("SeedOtdName", mJavaNameMemento.getOtdName());
				wiz.putProperty("OriginalOtdName", repositoryOtdName);
		    }
		} catch (RepositoryException e) {
			// Failures are reported but not rethrown, which can leave the panels partly filled.
			mLogger.severe("Could not resolve project path for OTD." + e.toString());
			DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
				NbBundle.getMessage(EditOtdIterator.class, "ERROR_OTD_PATH"), NotifyDescriptor.ERROR_MESSAGE));
		} catch (Exception e) {
			ErrorManager.getDefault().log(ErrorManager.ERROR, e.getMessage());
			ErrorManager.getDefault().notify(ErrorManager.ERROR, e);
		}
	}
}
