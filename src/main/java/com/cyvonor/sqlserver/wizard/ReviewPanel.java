/*
 * Fills the review page from the wizard's properties each time the step is entered: the login
 * details, the table, procedure and prepared statement lists, and the OTD name. It stores nothing
 * back and is always valid.
 */
package com.cyvonor.sqlserver.wizard;

import java.awt.Component;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.HelpCtx;

/**
 * Last wizard step: shows what the wizard collected before Finish builds the OTD.
 */
public class ReviewPanel implements WizardDescriptor.Panel {
    private ReviewVisualPanel component;

    public Component getComponent() {
        if (component == null) {
            component = new ReviewVisualPanel(this);
        }
        return component;
    }

    public HelpCtx getHelp() {
        return HelpCtx.DEFAULT_HELP;
    }

    public boolean isValid() {
        return true;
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

    public void readSettings(Object settings) {
        WizardDescriptor wiz = (WizardDescriptor) settings;
        ReviewVisualPanel c = (ReviewVisualPanel) getComponent();
        c.setLoginInfo((String) wiz.getProperty("DriverDisplayName"), (String) wiz.getProperty("HostName"),
                (String) wiz.getProperty("PortID"), (String) wiz.getProperty(DbIterator.PROP_DATABASENAME),
                (String) wiz.getProperty("UserName"), (String) wiz.getProperty("Password"));
        // Any of the three lists may be null, because the objects step clears the list of each
        // unchosen kind.
        c.setTableList((Hashtable) wiz.getProperty("TableList"));
        c.setProcedureList((Hashtable) wiz.getProperty("ProcedureList"));
        c.setPrepStmtList((Hashtable) wiz.getProperty("PrepStmtList"));
        c.setOtdInfo((String) wiz.getProperty("OtdName"));
        // Called last, after every setter, so the summary is built from the values just read.
        c.updateSummaryInfo();
    }

    /**
     * Nothing to store, because the page only shows values that other steps wrote.
     */
    public void storeSettings(Object settings) {
    }
}
