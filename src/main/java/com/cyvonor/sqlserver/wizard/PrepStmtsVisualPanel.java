/*
 * Lets the user enter a statement name and SQL text, check them against the database, and keep a
 * list of accepted statements. Two stores are kept in step: the table model, whose rows are {name,
 * sql text}, and prepStmtList, which maps each name to the metadata object returned for it. Add
 * goes through addPrepStmt(String, String), and Remove deletes the selected row from both stores.
 * Each table change fires the owning panel's change event, so the wizard re-checks validity.
 */
package com.cyvonor.sqlserver.wizard;

import com.cyvonor.sqlserver.builder.DBMetaData;
import com.cyvonor.sqlserver.builder.PrepStmt;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.openide.util.NbBundle;

/**
 * Wizard page where the user names and writes prepared statements; each is checked against the
 * database when added. prepStmtList is keyed by the statement name.
 */
public class PrepStmtsVisualPanel extends JPanel {
    private final PrepStmtsPanel panel;
    /**
     * Set by the owning panel's readSettings; addPrepStmt(String, String) calls it, so that panel
     * must read its settings before a statement is added by hand.
     */
    private DBMetaData dbMeta;
    private Hashtable prepStmtList = new Hashtable();
    private final SortTableModel model = new SortTableModel(new String[] {
        NbBundle.getMessage(PrepStmtsVisualPanel.class, "Name_p"),
        NbBundle.getMessage(PrepStmtsVisualPanel.class, "Sql_Text")});
    private final JTable jTable1 = new JTable(model);
    final JTextField txtName = new JTextField(15);
    final JTextArea txtSql = new JTextArea(4, 40);
    private final JLabel lblName = new JLabel();
    private final JButton btnAdd = new JButton();
    private final JButton btnRemove = new JButton();
    private JPanel pnlNew;
    private JPanel pnlSelected;

    public PrepStmtsVisualPanel(PrepStmtsPanel panel) {
        this.panel = panel;
        initComponents();
        localizeText();
        setName(NbBundle.getMessage(PrepStmtsVisualPanel.class, "TITLE_PrepStmts"));
        model.addMouseListenerToTableHeader(jTable1);
        // Every addRow and removeRow reaches here, which is how the step's isValid, based on the
        // row count, gets re-evaluated.
        model.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                PrepStmtsVisualPanel.this.panel.fireChangeEvent();
            }
        });
    }

    private void initComponents() {
        // Two equal rows: the entry area for a new statement on top, the list of accepted ones
        // below.
        setLayout(new GridLayout(2, 1));
        pnlNew = new JPanel(new BorderLayout());
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(lblName);
        top.add(txtName);
        top.add(btnAdd);
        pnlNew.add(top, BorderLayout.NORTH);
        pnlNew.add(new JScrollPane(txtSql), BorderLayout.CENTER);
        add(pnlNew);

        pnlSelected = new JPanel(new BorderLayout());
        jTable1.setShowGrid(false);
        jTable1.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane sp = new JScrollPane(jTable1);
        sp.setPreferredSize(new Dimension(450, 100));
        pnlSelected.add(sp, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(btnRemove);
        pnlSelected.add(buttons, BorderLayout.SOUTH);
        add(pnlSelected);

        btnAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Both fields are trimmed, so a name or text of only spaces counts as empty and is
                // refused.
                addPrepStmt(txtName.getText().trim(), txtSql.getText().trim());
            }
        });
        btnRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int row = jTable1.getSelectedRow();
                if (row > -1) {
                    // Column 0 holds the name, the same key prepStmtList uses, so the map entry is
                    // removed together with its row.
                    prepStmtList.remove(model.getValueAt(row, 0));
                    model.removeRow(row);
                }
            }
        });
    }

    private void localizeText() {
        pnlNew.setBorder(new TitledBorder(NbBundle.getMessage(PrepStmtsVisualPanel.class, "New_PrepStmt")));
        pnlSelected.setBorder(new TitledBorder(NbBundle.getMessage(PrepStmtsVisualPanel.class, "Selected_PrepStmts")));
        lblName.setText(NbBundle.getMessage(PrepStmtsVisualPanel.class, "Name_p"));
        btnAdd.setText(NbBundle.getMessage(PrepStmtsVisualPanel.class, "Add"));
        btnRemove.setText(NbBundle.getMessage(PrepStmtsVisualPanel.class, "Remove"));
    }

    /**
     * Adds a statement after reading its parameters and result columns from the database. An
     * empty name or text, or a name already in the list, is refused with a message.
     */
    public void addPrepStmt(String name, String sqlText) {
        // The duplicate check is by exact name, so "Q1" and "q1" are two different keys.
        if (name.length() == 0 || sqlText.length() == 0 || prepStmtList.get(name) != null) {
            JOptionPane.showMessageDialog(this, NbBundle.getMessage(PrepStmtsVisualPanel.class, "ERROR_PrepStmt_Name"));
            return;
        }
        try {
            // The entry is put only after the metadata call returns, so a failing statement leaves
            // both the map and the table unchanged.
            prepStmtList.put(name, dbMeta.getPrepStmtMetaData(null, null, name, sqlText));
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, dbMeta.getErrString());
            // The fields keep what was typed so the statement can be corrected and added again.
            return;
        }
        model.addRow(new String[] {name, sqlText});
        // Cleared only after a successful add, ready for the next statement.
        txtName.setText("");
        txtSql.setText("");
    }

    /** Adds a statement taken from an existing OTD. */
    public void addPrepStmt(PrepStmt p) {
        // No name or database check is made; the statement is taken as it was stored in the OTD.
        prepStmtList.put(p.getName(), p);
        model.addRow(new String[] {p.getName(), p.getSqlText()});
    }

    public Hashtable getPrepStmtList() {
        return prepStmtList;
    }

    public TableModel getSelectedPrepStmtsModel() {
        return model;
    }

    public void setMetaDataObject(DBMetaData dbm) {
        this.dbMeta = dbm;
    }
}
