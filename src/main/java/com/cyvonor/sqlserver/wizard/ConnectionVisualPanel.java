/*
 * Wizard page holding the database connection fields and an error area. Each text field starts
 * from its SQLSERVER_* system property, read once at construction, with a fixed default when
 * unset; the driver choice starts from SQLSERVER_DRIVER_DISPLAY_NAME. Getters trim the text,
 * isComplete checks them for emptiness, and the driver class is looked up in DriverTypes from the
 * shown display name.
 */
package com.cyvonor.sqlserver.wizard;

import com.cyvonor.sqlserver.builder.DriverTypes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.openide.util.NbBundle;

/**
 * Wizard page with the database connection fields. The fields start from the values an edited OTD
 * left in the SQLSERVER_* system properties (ConnectionPanel.init); the password is always typed.
 */
public class ConnectionVisualPanel extends JPanel {
    private final ConnectionPanel panel;
    /**
     * The selected display name is the key that getDriverClassName hands to DriverTypes.
     */
    final JComboBox cboDriver = new JComboBox(DriverTypes.getDisplayNames());
    /**
     * Defaults are "localhost" and port "1433" when the properties are not set.
     */
    final JTextField txtHost = new JTextField(System.getProperty("SQLSERVER_HOST_NAME", "localhost"), 20);
    final JTextField txtPort = new JTextField(System.getProperty("SQLSERVER_PORT_ID", "1433"), 20);
    final JTextField txtDatabase = new JTextField(System.getProperty("SQLSERVER_DATABASENAME", ""), 20);
    final JTextField txtUser = new JTextField(System.getProperty("SQLSERVER_USER_NAME", ""), 20);
    /**
     * Never prefilled from a property.
     */
    final JPasswordField txtPassword = new JPasswordField(20);
    final JTextArea txtError = new JTextArea(3, 40);
    /**
     * One label per field; the index pairs each label with a field in initComponents and with a
     * resource key in localizeText, so the three orders must match.
     */
    private final JLabel[] labels = new JLabel[6];

    public ConnectionVisualPanel(ConnectionPanel panel) {
        this.panel = panel;
        initComponents();
        localizeText();
        setName(NbBundle.getMessage(ConnectionVisualPanel.class, "TITLE_Connection"));
    }

    private void initComponents() {
        String driver = System.getProperty("SQLSERVER_DRIVER_DISPLAY_NAME");
        if (driver != null) {
            // On this non-editable combo a name not in its list does not change the selection, so
            // the first driver stays chosen.
            cboDriver.setSelectedItem(driver);
        }
        setLayout(new BorderLayout());
        JPanel form = new JPanel(new GridBagLayout());
        // The array order gives the row order of the form.
        JComponent[] fields = {cboDriver, txtHost, txtPort, txtDatabase, txtUser, txtPassword};
        for (int i = 0; i < fields.length; i++) {
            labels[i] = new JLabel();
            GridBagConstraints c = new GridBagConstraints();
            c.gridy = i;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(2, 2, 2, 6);
            form.add(labels[i], c);
            // The same constraints object is changed after the label is added; GridBagLayout
            // copies constraints on add, so the label keeps its own settings.
            c.gridx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1.0;
            form.add(fields[i], c);
        }
        add(form, BorderLayout.NORTH);
        txtError.setEditable(false);
        txtError.setLineWrap(true);
        txtError.setWrapStyleWord(true);
        txtError.setForeground(Color.RED);
        // Uses the panel's background so the error area reads like a label.
        txtError.setBackground(getBackground());
        add(txtError, BorderLayout.CENTER);
    }

    private void localizeText() {
        String[] keys = {"Type", "HostName", "PortId", "DATABASENAME", "User_Name", "Password"};
        for (int i = 0; i < keys.length; i++) {
            labels[i].setText(NbBundle.getMessage(ConnectionVisualPanel.class, keys[i]));
        }
    }

    /** All fields but the password are filled in. */
    public boolean isComplete() {
        // Only emptiness after trimming is checked, so a non-numeric port passes and an empty
        // password is allowed.
        return getHostName().length() > 0 && getPortId().length() > 0 && getDatabaseName().length() > 0
                && getUserName().length() > 0;
    }

    public String getDriverDisplayName() {
        return (String) cboDriver.getSelectedItem();
    }

    public String getDriverClassName() {
        return DriverTypes.getTypeInfo(getDriverDisplayName()).getDriverClassName();
    }

    public String getHostName() {
        // Trimmed, so a field of only spaces counts as empty for isComplete.
        return txtHost.getText().trim();
    }

    public String getPortId() {
        return txtPort.getText().trim();
    }

    public String getDatabaseName() {
        return txtDatabase.getText().trim();
    }

    public String getUserName() {
        return txtUser.getText().trim();
    }

    public String getPassword() {
        // Builds a new String from the field's characters on each call.
        return new String(txtPassword.getPassword());
    }

    public void displayError(String msg) {
        // Replaces any earlier message; an empty string clears the area.
        txtError.setText(msg);
    }
}
