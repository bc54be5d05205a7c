/*
 * Shows a text field for the OTD name with a red error line below it. Each edit clears the error
 * and fires the owning panel's change event. isOtdNameInUse looks the trimmed name up in the
 * project the panel read and writes the result to that line.
 */
package com.cyvonor.sqlserver.wizard;

import com.cyvonor.repository.RepositoryException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.util.NbBundle;

/**
 * Wizard page with the OTD's name. A name already used in the project is reported on the page.
 */
public class OtdNameVisualPanel extends JPanel {
    private final OtdNamePanel panel;
    final JTextField txtName = new JTextField(25);
    private final JLabel lblName = new JLabel();
    /**
     * Starts as a single space rather than empty so the label keeps its row height and the layout
     * does not shift when an error appears.
     */
    final JLabel lblError = new JLabel(" ");

    public OtdNameVisualPanel(OtdNamePanel panel) {
        this.panel = panel;
        initComponents();
        localizeText();
        setName(NbBundle.getMessage(OtdNameVisualPanel.class, "TITLE_OtdName"));
    }

    private void initComponents() {
        setLayout(new BorderLayout());
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row.add(lblName);
        row.add(txtName);
        add(row, BorderLayout.NORTH);
        lblError.setForeground(Color.RED);
        add(lblError, BorderLayout.CENTER);
        txtName.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                changed();
            }

            public void removeUpdate(DocumentEvent e) {
                changed();
            }

            public void changedUpdate(DocumentEvent e) {
                changed();
            }
        });
    }

    private void changed() {
        // A stale in-use message is cleared on any edit; only isOtdNameInUse sets it again.
        lblError.setText(" ");
        panel.fireChangeEvent();
    }

    private void localizeText() {
        lblName.setText(NbBundle.getMessage(OtdNameVisualPanel.class, "OtdName"));
    }

    public String getOtdName() {
        // Trimmed, so a field holding "  Orders " is stored and checked as "Orders".
        return txtName.getText().trim();
    }

    public void setOtdName(String name) {
        txtName.setText(name);
    }

    /** True, and shown on the page, when the project already holds an element of this name. */
    public boolean isOtdNameInUse() {
        try {
            // With no project there is nothing to clash with, so the name is reported as free.
            boolean inUse = panel.getProject() != null && panel.getProject().getProjectElement(getOtdName()) != null;
            lblError.setText(inUse ? NbBundle.getMessage(OtdNameVisualPanel.class, "ERROR_OtdName_In_Use", getOtdName()) : " ");
            return inUse;
        } catch (RepositoryException e) {
            lblError.setText(e.getMessage());
            // A failed lookup counts as in use, so the name is refused while the repository's
            // message is shown.
            return true;
        }
    }
}
