/*
 * Builds a page of three check boxes, all ticked at start, whose states the owning ObjectsPanel
 * reads through the isXxxSelected getters. Every click on a box, and every setSelections call,
 * goes to panel.fireChangeEvent. That call stores the three choices into the wizard and then tells
 * the wizard to re-check validity.
 */
package com.cyvonor.sqlserver.wizard;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.openide.util.NbBundle;

/**
 * Wizard page with one check box per kind of database object.
 */
public class ObjectsVisualPanel extends JPanel {
    /**
     * The owning step; its fireChangeEvent receives every change made on this page.
     */
    private final ObjectsPanel panel;
    JCheckBox chkTables;
    JCheckBox chkProcedures;
    JCheckBox chkPrepStmts;
    private JLabel lblIntro;

    public ObjectsVisualPanel(ObjectsPanel panel) {
        this.panel = panel;
        // initComponents must run first, because localizeText sets text on the label and boxes it
        // creates, which are null until then.
        initComponents();
        localizeText();
        setName(NbBundle.getMessage(ObjectsVisualPanel.class, "TITLE_Objects"));
    }

    private void initComponents() {
        lblIntro = new JLabel();
        chkTables = new JCheckBox("Tables/Views", true);
        chkProcedures = new JCheckBox("Procedures", true);
        chkPrepStmts = new JCheckBox("Prepared Statements", true);
        setLayout(new BorderLayout());
        add(lblIntro, BorderLayout.NORTH);
        JPanel boxes = new JPanel(new GridLayout(3, 1));
        boxes.setBorder(new EmptyBorder(10, 20, 10, 10));
        // One listener is shared by all three boxes, so a click that ticks or unticks any box
        // sends the same change event.
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                panel.fireChangeEvent();
            }
        };
        JCheckBox[] all = {chkTables, chkProcedures, chkPrepStmts};
        for (int i = 0; i < all.length; i++) {
            all[i].addActionListener(l);
            boxes.add(all[i]);
        }
        add(boxes, BorderLayout.CENTER);
    }

    private void localizeText() {
        lblIntro.setText(NbBundle.getMessage(ObjectsVisualPanel.class, "Objects_Text"));
        chkTables.setText(NbBundle.getMessage(ObjectsVisualPanel.class, "Tables_Views"));
        chkProcedures.setText(NbBundle.getMessage(ObjectsVisualPanel.class, "Procedures"));
        chkPrepStmts.setText(NbBundle.getMessage(ObjectsVisualPanel.class, "Prepared_Statements"));
    }

    public boolean isTablesSelected() {
        return chkTables.isSelected();
    }

    public boolean isProceduresSelected() {
        return chkProcedures.isSelected();
    }

    public boolean isPrepStmtsSelected() {
        return chkPrepStmts.isSelected();
    }

    /**
     * Used when an existing OTD is loaded. setSelected does not fire action events, so the change
     * is sent by hand here; without this call the stored choices and the step's validity would
     * keep their old state.
     */
    public void setSelections(boolean tables, boolean procedures, boolean prepStmts) {
        chkTables.setSelected(tables);
        chkProcedures.setSelected(procedures);
        chkPrepStmts.setSelected(prepStmts);
        panel.fireChangeEvent();
    }
}
