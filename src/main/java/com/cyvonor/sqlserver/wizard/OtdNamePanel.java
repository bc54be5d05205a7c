/*
 * Holds the name page and the project that names are checked against, read from the wizard's
 * PROJECT property. Edits to the name field reach fireChangeEvent through the page's document
 * listener, so validity is re-checked on each keystroke. storeSettings writes the trimmed name
 * under OtdName, the key the review step reads.
 */
package com.cyvonor.sqlserver.wizard;

import com.cyvonor.model.common.Project;

import java.awt.Component;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.HelpCtx;

/**
 * Wizard step that names the OTD.
 */
public class OtdNamePanel implements WizardDescriptor.Panel {
    private OtdNameVisualPanel component;
    private Project project;

    public Component getComponent() {
        if (component == null) {
            component = new OtdNameVisualPanel(this);
        }
        return component;
    }

    public HelpCtx getHelp() {
        return HelpCtx.DEFAULT_HELP;
    }

    // valid when a name is given
    public boolean isValid() {
        // A page not yet built counts as invalid, unlike the objects step; a name of only spaces
        // trims to empty and fails as well.
        return component != null && component.getOtdName().length() > 0;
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
            // Listeners are copied under the lock and called outside it, so a listener may add or
            // remove listeners while it is being notified.
            it = new HashSet(listeners).iterator();
        }
        ChangeEvent ev = new ChangeEvent(this);
        while (it.hasNext()) {
            ((ChangeListener) it.next()).stateChanged(ev);
        }
    }

    public void readSettings(Object settings) {
        // Only the project is read here; the name field keeps whatever init or the user put there.
        project = (Project) ((WizardDescriptor) settings).getProperty("PROJECT");
    }

    public void storeSettings(Object settings) {
        ((WizardDescriptor) settings).putProperty("OtdName", ((OtdNameVisualPanel) getComponent()).getOtdName());
    }

    /** The project the OTD is stored in. */
    Project getProject() {
        return project;
    }

    public void init(String otdName) {
        ((OtdNameVisualPanel) getComponent()).setOtdName(otdName);
    }
}
