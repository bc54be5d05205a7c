/*
 * Connects the prepared statement page to the wizard. readSettings hands the page the DBMetaData
 * held under DbIterator.PROP_DBMETADATA, which the page needs to check each new statement.
 * storeSettings publishes the page's table of statements under PrepStmtList. Each row added or
 * removed reaches fireChangeEvent through the page's table model listener, so validity follows the
 * row count.
 */
package com.cyvonor.sqlserver.wizard;

import com.cyvonor.sqlserver.builder.DBMetaData;
import com.cyvonor.sqlserver.builder.Memento;
import com.cyvonor.sqlserver.builder.PrepStmt;

import java.awt.Component;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.HelpCtx;

/**
 * Wizard step that defines the prepared statements of the OTD.
 */
public class PrepStmtsPanel implements WizardDescriptor.Panel {
    private PrepStmtsVisualPanel component;

    public Component getComponent() {
        if (component == null) {
            component = new PrepStmtsVisualPanel(this);
        }
        return component;
    }

    public HelpCtx getHelp() {
        return HelpCtx.DEFAULT_HELP;
    }

    // valid when at least one prepared statement is in the list
    public boolean isValid() {
        // An empty list, or a page not yet built, keeps the step invalid.
        return component != null && component.getSelectedPrepStmtsModel().getRowCount() > 0;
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
        PrepStmtsVisualPanel c = (PrepStmtsVisualPanel) getComponent();
        // Read on each entry to the step, so a later Add uses the metadata object the wizard holds
        // now.
        c.setMetaDataObject((DBMetaData) wiz.getProperty(DbIterator.PROP_DBMETADATA));
    }

    public void storeSettings(Object settings) {
        WizardDescriptor wiz = (WizardDescriptor) settings;
        PrepStmtsVisualPanel c = (PrepStmtsVisualPanel) getComponent();
        // The page's own Hashtable is stored, not a copy, so later edits on the page show in the
        // property as well.
        wiz.putProperty("PrepStmtList", c.getPrepStmtList());
    }

    public void init(Memento m) {
        PrepStmtsVisualPanel c = (PrepStmtsVisualPanel) getComponent();
        // Statements from the memento are added without the database check that the Add button
        // runs.
        for (Iterator it = m.getPrepStmts().values().iterator(); it.hasNext();) {
            c.addPrepStmt((PrepStmt) it.next());
        }
    }
}
