/*
 * Connects the procedures page to the wizard. readSettings hands the page the schema names under
 * DbIterator.PROP_SCHEMAS and the DBMetaData under DbIterator.PROP_DBMETADATA, which its search
 * and Add need. storeSettings publishes the page's procedure table under ProcedureList and the
 * qualified-name choice under UseFullProcedureName. When an OTD is reopened, init fills the page
 * from the memento.
 */
package com.cyvonor.sqlserver.wizard;

import com.cyvonor.sqlserver.builder.DBMetaData;
import com.cyvonor.sqlserver.builder.Memento;
import com.cyvonor.sqlserver.builder.Procedure;

import java.awt.Component;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.HelpCtx;

/**
 * Wizard step that picks the stored procedures of the OTD.
 */
public class ProceduresPanel implements WizardDescriptor.Panel {
    private ProceduresVisualPanel component;

    public Component getComponent() {
        if (component == null) {
            component = new ProceduresVisualPanel(this);
        }
        return component;
    }

    public HelpCtx getHelp() {
        return HelpCtx.DEFAULT_HELP;
    }

    // valid when at least one procedure is in the list
    public boolean isValid() {
        // Zero rows, or a page not yet built, keeps this step invalid.
        return component != null && component.getSelectedProceduresModel().getRowCount() > 0;
    }

    private final Set listeners = new HashSet(1); // Set<ChangeListener>

    public final void addChangeListener(ChangeListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    public final void removeChangeListener(ChangeListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    final void fireChangeEvent() {
        Iterator it;
        synchronized (listeners) {
            it = new HashSet(listeners).iterator();
        }
        ChangeEvent ev = new ChangeEvent(this);
        while (it.hasNext()) {
            ((ChangeListener) it.next()).stateChanged(ev);
        }
    }

    public void readSettings(Object settings) {
        WizardDescriptor wiz = (WizardDescriptor) settings;
        ProceduresVisualPanel c = (ProceduresVisualPanel) getComponent();
        // Refills the schema list on each entry to the step, so it shows whatever schema list the
        // wizard holds now.
        c.setSchemas((String[]) wiz.getProperty(DbIterator.PROP_SCHEMAS));
        c.setMetaDataObject((DBMetaData) wiz.getProperty(DbIterator.PROP_DBMETADATA));
    }

    public void storeSettings(Object settings) {
        WizardDescriptor wiz = (WizardDescriptor) settings;
        ProceduresVisualPanel c = (ProceduresVisualPanel) getComponent();
        // The page's own Hashtable is stored, not a copy.
        wiz.putProperty("ProcedureList", c.getProcedureList());
        wiz.putProperty("UseFullProcedureName", c.useFullyQualifiedNames());
    }

    public void init(Memento m) {
        ProceduresVisualPanel c = (ProceduresVisualPanel) getComponent();
        // The check box is set before the rows are added. Rows from the memento skip the database
        // read that Add performs, and each one fires the change event through the table listener.
        c.setUseFullyQualifiedNames(m.getUseFullProcedureName());
        for (Iterator it = m.getProcedures().values().iterator(); it.hasNext();) {
            c.addProcedure((Procedure) it.next());
        }
    }
}
