package com.cyvonor.sqlserver.wizard;

import com.cyvonor.sqlserver.builder.Memento;

import java.awt.Component;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.HelpCtx;

/**
 * Wizard step that chooses the kinds of database objects (tables and views, procedures, prepared
 * statements) the OTD holds. The choice is stored as soon as it changes, because the iterator
 * reads it to skip the panels of unchosen kinds before this panel's storeSettings runs.
 */
public class ObjectsPanel implements WizardDescriptor.Panel {
    private ObjectsVisualPanel component;
    private WizardDescriptor wiz;

    public Component getComponent() {
        if (component == null) {
            component = new ObjectsVisualPanel(this);
        }
        return component;
    }

    public HelpCtx getHelp() {
        return HelpCtx.DEFAULT_HELP;
    }

    // valid when at least one kind of object is chosen
    public boolean isValid() {
        // A page not built yet counts as valid, unlike the other steps, so the wizard can move on
        // before this page is shown.
        return component == null || component.isTablesSelected() || component.isProceduresSelected()
                || component.isPrepStmtsSelected();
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
        // Writes only once readSettings has supplied the descriptor and the page exists. Storing
        // before notifying lets the listeners see the new choice.
        if (wiz != null && component != null) {
            storeSettings(wiz);
        }
        Iterator it;
        synchronized (listeners) {
            // Listeners are copied under the lock and called outside it, so a listener may add or
            // remove listeners while being notified.
            it = new HashSet(listeners).iterator();
        }
        ChangeEvent ev = new ChangeEvent(this);
        while (it.hasNext()) {
            ((ChangeListener) it.next()).stateChanged(ev);
        }
    }

    public void readSettings(Object settings) {
        wiz = (WizardDescriptor) settings;
        // Stores at once so the three choices are in the descriptor even if the user never touches
        // the boxes.
        storeSettings(wiz);
    }

    /** Stores the three choices; the list of an unchosen kind is dropped so it is not built. */
    public void storeSettings(Object settings) {
        WizardDescriptor wiz = (WizardDescriptor) settings;
        ObjectsVisualPanel c = (ObjectsVisualPanel) getComponent();
        wiz.putProperty("TablesViewsSelected", Boolean.valueOf(c.isTablesSelected()));
        wiz.putProperty("ProceduresSelected", Boolean.valueOf(c.isProceduresSelected()));
        wiz.putProperty("PrepStmtsSelected", Boolean.valueOf(c.isPrepStmtsSelected()));
        if (!c.isTablesSelected()) {
            wiz.putProperty("TableList", null);
        }
        if (!c.isProceduresSelected()) {
            wiz.putProperty("ProcedureList", null);
        }
        if (!c.isPrepStmtsSelected()) {
            wiz.putProperty("PrepStmtList", null);
        }
    }

    public void init(Memento m) {
        ObjectsVisualPanel c = (ObjectsVisualPanel) getComponent();
        // setSelections fires a change, which also stores the choices once readSettings has run.
        c.setSelections(m.getTablesviewsSelected(), m.getProceduresSelected(), m.getPrepstmtsSelected());
    }
}
