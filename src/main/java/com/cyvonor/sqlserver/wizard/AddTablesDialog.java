/*
 * Dialog for picking tables and views from database metadata. Before use the owner must call
 * setCaller and setMetaDataObject, and cloneOriginalData before showing it, since Cancel puts back
 * that snapshot. Search fills the list model with String[] rows from getTables; OK hands each
 * selected row to the caller's addTable and hides the dialog, while Cancel restores schema,
 * pattern and results and hides it. setSchemas refills the schema choices while keeping the
 * current selection.
 */
package com.cyvonor.sqlserver.wizard;

import com.cyvonor.sqlserver.builder.DBMetaData;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.openide.util.NbBundle;

/**
 * Dialog that searches the database for tables and views by schema, name pattern and type, and
 * adds the chosen ones to the tables page. Cancel restores the search as it was when the dialog
 * was opened.
 */
public class AddTablesDialog extends JDialog {
    /**
     * Receives one addTable call per selected row on OK; must be set before OK is pressed.
     */
    private TablesVisualPanel caller;
    /**
     * Source of the search rows and of the error text shown when a search fails.
     */
    private DBMetaData dbMeta;
    private final JComboBox cboSchema = new JComboBox();
    private final JTextField txtPattern = new JTextField("%", 15);
    private final JCheckBox chkTables = new JCheckBox("TABLE", true);
    private final JCheckBox chkViews = new JCheckBox("VIEW", true);
    private final JButton btnSearch = new JButton();
    private final DefaultListModel found = new DefaultListModel(); // String[] {name, catalog, schema, type}
    private final JList lstFound = new JList(found);
    private final JButton btnOk = new JButton();
    private final JButton btnCancel = new JButton();
    // snapshot taken by cloneOriginalData
    private Object origSchema;
    private String origPattern;
    /**
     * Starts empty, so Cancel before any cloneOriginalData empties the results and clears schema
     * and pattern.
     */
    private List origFound = new ArrayList();

    public AddTablesDialog(Dialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setTitle(NbBundle.getMessage(AddTablesDialog.class, "TITLE_AddTables"));
    }

    private void initComponents() {
        JPanel search = new JPanel(new FlowLayout(FlowLayout.LEFT));
        search.add(new JLabel(NbBundle.getMessage(AddTablesDialog.class, "Schema")));
        // Editable so a schema not in the list can be typed; search reads the editor text, not the
        // selected item.
        cboSchema.setEditable(true);
        // Only sizes the combo box, from the width of this prototype value.
        cboSchema.setPrototypeDisplayValue("INFORMATION_SCHEMA");
        search.add(cboSchema);
        search.add(new JLabel(NbBundle.getMessage(AddTablesDialog.class, "Name_p")));
        search.add(txtPattern);
        JPanel types = new JPanel(new FlowLayout(FlowLayout.LEFT));
        types.add(chkTables);
        types.add(chkViews);
        btnSearch.setText(NbBundle.getMessage(AddTablesDialog.class, "Search"));
        types.add(btnSearch);
        btnSearch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                search();
            }
        });
        lstFound.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                selectedTableHandler();
            }
        });
        lstFound.setCellRenderer(new javax.swing.DefaultListCellRenderer() {
            public java.awt.Component getListCellRendererComponent(JList l, Object v, int i, boolean s, boolean f) {
                String[] row = (String[]) v;
                // Shows "schema.name (type)", leaving out the schema when it is null; for example
                // {"Orders", null, "dbo", "TABLE"} shows as "dbo.Orders (TABLE)".
                return super.getListCellRendererComponent(l, (row[2] == null ? "" : row[2] + ".") + row[0] + " (" + row[3] + ")", i, s, f);
            }
        });
        JScrollPane scroll = new JScrollPane(lstFound);
        scroll.setPreferredSize(new Dimension(450, 200));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        btnOk.setText(NbBundle.getMessage(AddTablesDialog.class, "OK"));
        btnCancel.setText(NbBundle.getMessage(AddTablesDialog.class, "Cancel"));
        buttons.add(btnOk);
        buttons.add(btnCancel);
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Several rows can be selected; each is added in list order.
                Object[] sel = lstFound.getSelectedValues();
                for (int i = 0; i < sel.length; i++) {
                    String[] row = (String[]) sel[i];
                    // Row fields are passed in the order name, catalog, schema, type.
                    caller.addTable(row[0], row[1], row[2], row[3]);
                }
                setVisible(false);
            }
        });
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Restores the snapshot; the results are copied back row by row, so the snapshot
                // list itself stays unchanged.
                cboSchema.setSelectedItem(origSchema);
                txtPattern.setText(origPattern);
                found.clear();
                for (int i = 0; i < origFound.size(); i++) {
                    found.addElement(origFound.get(i));
                }
                setVisible(false);
            }
        });
        getContentPane().setLayout(new BorderLayout());
        JPanel criteria = new JPanel(new GridLayout(2, 1));
        criteria.add(search);
        criteria.add(types);
        getContentPane().add(criteria, BorderLayout.NORTH);
        getContentPane().add(scroll, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    private void search() {
        // With neither box checked an empty type array is passed.
        List types = new ArrayList();
        if (chkTables.isSelected()) {
            types.add("TABLE");
        }
        if (chkViews.isSelected()) {
            types.add("VIEW");
        }
        // The editor text is used so a schema typed but not yet committed still counts.
        String schema = (String) cboSchema.getEditor().getItem();
        try {
            // An empty or missing schema becomes null and the catalog is always null; the pattern
            // goes in as typed.
            String[][] rows = dbMeta.getTables(null, schema == null || schema.length() == 0 ? null : schema,
                    txtPattern.getText(), (String[]) types.toArray(new String[0]));
            // Cleared only after getTables returns, so a failed search keeps the previous results.
            found.clear();
            for (int i = 0; i < rows.length; i++) {
                found.addElement(rows[i]);
            }
        } catch (Exception e) {
            // Shows the metadata object's own error text rather than the exception's message.
            JOptionPane.showMessageDialog(this, dbMeta.getErrString());
        }
    }

    /** Keeps the search as it is now, for Cancel. */
    public void cloneOriginalData() {
        origSchema = cboSchema.getSelectedItem();
        origPattern = txtPattern.getText();
        // A fresh list so that later searches do not change the snapshot; the row arrays
        // themselves are shared.
        origFound = new ArrayList();
        for (int i = 0; i < found.size(); i++) {
            origFound.add(found.get(i));
        }
    }

    /** OK is enabled while a found table is selected. */
    public void selectedTableHandler() {
        // Called on every selection change of the results list.
        btnOk.setEnabled(!lstFound.isSelectionEmpty());
    }

    public void setCaller(TablesVisualPanel caller) {
        this.caller = caller;
    }

    public void setMetaDataObject(DBMetaData dbMeta) {
        this.dbMeta = dbMeta;
    }

    /**
     * The first item "" stands for no schema filter; the previous selection is put back
     * afterwards, which an editable combo accepts even if the value is no longer listed.
     */
    public void setSchemas(String[] schemas) {
        Object sel = cboSchema.getSelectedItem();
        cboSchema.removeAllItems();
        cboSchema.addItem("");
        // A null array leaves only the empty choice.
        for (int i = 0; schemas != null && i < schemas.length; i++) {
            cboSchema.addItem(schemas[i]);
        }
        if (sel != null) {
            cboSchema.setSelectedItem(sel);
        }
    }
}
