/*
 * setTable fills the model with one row per column of a table, in the order getColumns returns
 * them, holding the selected flag, the name and the SQL type. The user ticks column 0. OK copies
 * each row's flag back to the TableColumn at the same index, then hides the dialog. Cancel only
 * hides it, so the table keeps its previous flags. setTable must be called before OK is pressed,
 * because OK reads the table field. The dialog is only hidden, never disposed, so it can be reused
 * for another table.
 */
package com.cyvonor.sqlserver.wizard;

import com.cyvonor.sqlserver.builder.DBMetaData;
import com.cyvonor.sqlserver.builder.Table;
import com.cyvonor.sqlserver.builder.TableColumn;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.openide.util.NbBundle;

/**
 * Dialog that shows a table's columns and lets the user choose which of them the OTD uses. OK
 * writes the choice back to the table; Cancel leaves it as it was.
 */
public class TableColumnsDialog extends JDialog {
    private TablesVisualPanel caller;
    private DBMetaData dbMeta;
    private Table table;
    private final DefaultTableModel model;
    private final JTable jTable = new JTable();

    public TableColumnsDialog(Dialog parent, boolean modal) {
        super(parent, modal);
        // Declaring column 0 as Boolean makes JTable draw and edit it as a checkbox. Only that
        // column accepts edits; name and type stay read-only.
        model = new DefaultTableModel(new String[] {
                NbBundle.getMessage(TableColumnsDialog.class, "Selected"),
                NbBundle.getMessage(TableColumnsDialog.class, "Name_p"),
                NbBundle.getMessage(TableColumnsDialog.class, "Type_Title")}, 0) {
            public Class getColumnClass(int c) {
                return c == 0 ? Boolean.class : String.class;
            }

            public boolean isCellEditable(int r, int c) {
                return c == 0;
            }
        };
        jTable.setModel(model);
        JScrollPane scroll = new JScrollPane(jTable);
        scroll.setPreferredSize(new Dimension(400, 200));
        JButton btnOk = new JButton(NbBundle.getMessage(TableColumnsDialog.class, "OK"));
        JButton btnCancel = new JButton(NbBundle.getMessage(TableColumnsDialog.class, "Cancel"));
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A checkbox still being edited has not reached the model yet. Stopping the edit
                // first keeps the user's last click.
                if (jTable.isEditing()) {
                    jTable.getCellEditor().stopCellEditing();
                }
                // Rows are matched to columns by position only. This holds only if the table's
                // column array has not changed since setTable built the rows.
                TableColumn[] cols = table.getColumns();
                for (int i = 0; i < cols.length; i++) {
                    cols[i].setIsSelected(((Boolean) model.getValueAt(i, 0)).booleanValue());
                }
                setVisible(false);
            }
        });
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(btnOk);
        buttons.add(btnCancel);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(scroll, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    public void setTable(Table t) {
        table = t;
        setTitle(NbBundle.getMessage(TableColumnsDialog.class, "TITLE_TableColumns", t.getName()));
        // Clears the previous table's rows, so a reused dialog shows only the current table.
        model.setRowCount(0);
        TableColumn[] cols = t.getColumns();
        // A null column array leaves the list empty instead of failing.
        for (int i = 0; cols != null && i < cols.length; i++) {
            model.addRow(new Object[] {Boolean.valueOf(cols[i].getIsSelected()), cols[i].getName(), cols[i].getSqlType()});
        }
    }

    public void setCaller(TablesVisualPanel caller) {
        this.caller = caller;
    }

    public void setMetaDataObject(DBMetaData dbMeta) {
        this.dbMeta = dbMeta;
    }
}
