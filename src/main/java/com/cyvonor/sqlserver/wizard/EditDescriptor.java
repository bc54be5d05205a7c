/*
 * WizardDescriptor for editing an existing SQL Server OTD: it wraps a new EditOtdIterator for the
 * element, links the iterator back to itself, and sets the title and left-pane display options.
 */
package com.cyvonor.sqlserver.wizard;

import com.cyvonor.model.common.ProjectElement;

import java.awt.Dimension;

import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

public class EditDescriptor extends WizardDescriptor {
    private EditOtdIterator iterator = null;

    public EditDescriptor(ProjectElement element) {
        this(new EditOtdIterator(element));
    }

    public EditOtdIterator getEditOtdIterator() {
        return iterator;
    }

    /**
     * The descriptor is given to the iterator before any panel is built, because loading the OTD
     * writes properties into it.
     */
    private EditDescriptor(EditOtdIterator iter) {
        super(iter);

        iterator = iter;
        iterator.setWizardDescriptor(this);
        setTitle(NbBundle.getMessage(EditOtdIterator.class, "OTDWizards/OTDWizards.sqlserver"));

        putProperty("WizardPanel_autoWizardStyle", Boolean.TRUE);
        putProperty("WizardPanel_contentDisplayed", Boolean.TRUE);
        putProperty("WizardPanel_contentNumbered", Boolean.TRUE);
        putProperty("WizardPanel_leftDimension", new Dimension(100, 400));
    }

    /**
     * After the base update, the step list and current index are republished so the left pane
     * marks the current step.
     */
    protected void updateState() {
        super.updateState();
        putProperty("WizardPanel_contentData", iterator.getSteps());
        putProperty("WizardPanel_contentSelectedIndex", new Integer(iterator.getIndex()));
    }

}
