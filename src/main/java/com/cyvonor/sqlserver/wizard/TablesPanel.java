/*
 * The wizard panel creates its visual panel on first use and hands it itself, so the visual panel
 * can call fireChangeEvent when its validity changes. readSettings passes the schemas and metadata
 * from the wizard's properties into the visual panel. storeSettings writes the chosen tables and
 * the full-name flag back under "TableList" and "UseFullTableName". init fills the same visual
 * panel from a Memento when an existing OTD is edited.
 */
package com.cyvonor.sqlserver.wizard;

import com.cyvonor.sqlserver.builder.DBMetaData;
import com.cyvonor.sqlserver.builder.Memento;
import com.cyvonor.sqlserver.builder.Table;

import java.awt.Component;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.HelpCtx;

/**
 * Wizard step that picks the tables and views of the OTD and their columns.
 */
public class TablesPanel implements WizardDescriptor.Panel {
    private TablesVisualPanel component;

    public Component getComponent() {
        // Every caller here goes through getComponent, so whichever runs first builds the single
        // visual panel.
        if (component == null) {
            component = new TablesVisualPanel(this);
        }
        return component;
    }

    public HelpCtx getHelp() {
        return HelpCtx.DEFAULT_HELP;
    }

    // valid when at least one table is in the list
    public boolean isValid() {
        // Returns false until getComponent has finished building the visual panel.
        return component != null && component.isPanelValid();
    }

    /**
     * Guarded by synchronizing on the set itself. A HashSet ignores adding the same listener
     * twice.
     */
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

    /** Also called while the visual panel is being built, before getComponent returns. */
    final void fireChangeEvent() {
        // While the visual panel is still being built, component is still null, so a listener that
        // calls isValid gets false at that point.
        Iterator it;
        synchronized (listeners) {
            // Iterating over a copy lets a listener add or remove listeners during the event. It
            // also means no listener code runs while the lock is held.
            it = new HashSet(listeners).iterator();
        }
        ChangeEvent ev = new ChangeEvent(this);
        while (it.hasNext()) {
            ((ChangeListener) it.next()).stateChanged(ev);
        }
    }

    public void readSettings(Object settings) {
        WizardDescriptor wiz = (WizardDescriptor) settings;
        TablesVisualPanel c = (TablesVisualPanel) getComponent();
        c.setSchemas((String[]) wiz.getProperty(DbIterator.PROP_SCHEMAS));
        c.setMetaDataObject((DBMetaData) wiz.getProperty(DbIterator.PROP_DBMETADATA));
    }

    public void storeSettings(Object settings) {
        WizardDescriptor wiz = (WizardDescriptor) settings;
        TablesVisualPanel c = (TablesVisualPanel) getComponent();
        wiz.putProperty("TableList", c.getTableList());
        wiz.putProperty("UseFullTableName", c.useFullyQualifiedNames());
    }

    public void init(Memento m) {
        TablesVisualPanel c = (TablesVisualPanel) getComponent();
        // The panel is reset before the flag and tables are set, so stale entries do not mix with
        // the memento's tables. Tables are added in the iteration order of the memento's map
        // values.
        c.initPanel();
        c.setUseFullyQualifiedNames(m.getUseFullTableName());
        for (Iterator it = m.getTables().values().iterator(); it.hasNext();) {
            c.addTable((Table) it.next());
        }
    }
}
