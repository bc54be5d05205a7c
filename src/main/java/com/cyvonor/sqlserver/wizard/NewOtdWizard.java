package com.cyvonor.sqlserver.wizard;

import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.ProjectElement;

import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;

/**
 * Start of the wizard for a new SQL Server OTD, as the platform's New OTD menu item calls it: the
 * OTD wizard with no element to load, and on Finish the OTD is built and checked in to the
 * project.
 */
public class NewOtdWizard {
    public static void start(Project project) {
        // Passing no element starts the wizard empty instead of loading an existing OTD.
        EditDescriptor desc = new EditDescriptor((ProjectElement) null);
        desc.putProperty("PROJECT", project);
        desc.putProperty("Launch editor", "true");
        DialogDisplayer.getDefault().createDialog(desc).setVisible(true);
        // Only Finish builds and checks in the OTD; any other closing value returns without
        // building.
        if (desc.getValue() == WizardDescriptor.FINISH_OPTION) {
            desc.getEditOtdIterator().generateOtd(desc, false);
        }
    }
}
