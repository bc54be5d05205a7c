/*
 * Searches the database for procedures by schema and name pattern, lists the hits, and copies the
 * chosen ones into the table of procedures for the OTD. Hits and table rows share the order {name,
 * catalog, schema, type}, which lets Remove rebuild a row's key. Search and the Add button call
 * dbMeta, which the owning panel's readSettings sets. Every table change fires the panel's change
 * event, so validity is re-checked after each add or remove.
 */
package com.cyvonor.sqlserver.wizard;

import com.cyvonor.sqlserver.builder.DBMetaData;
import com.cyvonor.sqlserver.builder.Procedure;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.openide.util.NbBundle;

/**
 * Wizard page that searches the database for stored procedures and lists the ones picked for the
 * OTD. As on the tables page, the rows and procedureList (keyed by Utils.getKey(catalog, schema,
 * name, type)) are kept in step.
 */
public class ProceduresVisualPanel extends JPanel {
    private final ProceduresPanel panel;
    private DBMetaData dbMeta;
    private Hashtable procedureList = new Hashtable();
    /**
     * Built without column names; each row holds four strings in the order name, catalog, schema,
     * type.
     */
    private final SortTableModel model = new SortTableModel();
    private final JTable jTable1 = new JTable(model);
    private final JComboBox cboSchema = new JComboBox();
    /**
     * The name pattern starts as "%" and is passed to the search exactly as typed.
     */
    private final JTextField txtPattern = new JTextField("%", 12);
    private final DefaultListModel found = new DefaultListModel(); // String[] {name, catalog, schema, type}
    private final JList lstFound = new JList(found);
    private final JButton btnSearch = new JButton();
    private final JButton btnAdd = new JButton();
    private final JButton btnRemove = new JButton();
    private final JCheckBox chkUseQualifiedNames = new JCheckBox();
    private JPanel pnlFound;
    private JPanel pnlSelected;

    public ProceduresVisualPanel(ProceduresPanel panel) {
        this.panel = panel;
        initComponents();
        localizeText();
        setName(NbBundle.getMessage(ProceduresVisualPanel.class, "TITLE_Procedures"));
        model.addMouseListenerToTableHeader(jTable1);
        model.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                ProceduresVisualPanel.this.panel.fireChangeEvent();
            }
        });
    }

    private void initComponents() {
        setLayout(new BorderLayout());
        JPanel search = new JPanel(new FlowLayout(FlowLayout.LEFT));
        cboSchema.setEditable(true);
        // Sizes the combo box to the width of this text, whatever items it holds.
        cboSchema.setPrototypeDisplayValue("INFORMATION_SCHEMA");
        search.add(cboSchema);
        search.add(txtPattern);
        search.add(btnSearch);
        add(search, BorderLayout.NORTH);
        lstFound.setCellRenderer(new DefaultListCellRenderer() {
            public java.awt.Component getListCellRendererComponent(JList l, Object v, int i, boolean s, boolean f) {
                String[] row = (String[]) v;
                // Shows "schema.name", or the bare name when schema is null; for {"GetOrders",
                // null, "dbo", null} the list shows "dbo.GetOrders".
                return super.getListCellRendererComponent(l, (row[2] == null ? "" : row[2] + ".") + row[0], i, s, f);
            }
        });
        JPanel lists = new JPanel(new GridLayout(2, 1));
        pnlFound = new JPanel(new BorderLayout());
        pnlFound.add(new JScrollPane(lstFound), BorderLayout.CENTER);
        lists.add(pnlFound);
        pnlSelected = new JPanel(new BorderLayout());
        jTable1.setShowGrid(false);
        jTable1.getTableHeader().setReorderingAllowed(false);
        jTable1.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        pnlSelected.add(new JScrollPane(jTable1), BorderLayout.CENTER);
        lists.add(pnlSelected);
        lists.setPreferredSize(new Dimension(450, 200));
        add(lists, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new GridLayout(2, 1));
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row.add(btnAdd);
        row.add(btnRemove);
        buttons.add(row);
        buttons.add(chkUseQualifiedNames);
        add(buttons, BorderLayout.SOUTH);

        btnSearch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                search();
            }
        });
        btnAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Several hits may be chosen at once, and each goes through addProcedure, so a hit
                // that fails shows its message and the loop moves on to the next one.
                Object[] sel = lstFound.getSelectedValues();
                for (int i = 0; i < sel.length; i++) {
                    String[] row = (String[]) sel[i];
                    addProcedure(row[0], row[1], row[2], row[3]);
                }
            }
        });
        btnRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int row = jTable1.getSelectedRow();
                if (row > -1) {
                    // The key is rebuilt from columns 1, 2, 0 and 3, which puts catalog, schema,
                    // name and type back into getKey's argument order, the same call addProcedure
                    // used.
                    procedureList.remove(com.cyvonor.sqlserver.builder.Utils.getKey(
                            (String) model.getValueAt(row, 1), (String) model.getValueAt(row, 2),
                            (String) model.getValueAt(row, 0), (String) model.getValueAt(row, 3)));
                    model.removeRow(row);
                }
            }
        });
    }

    private void localizeText() {
        pnlFound.setBorder(new TitledBorder(NbBundle.getMessage(ProceduresVisualPanel.class, "Available_Procedures")));
        pnlSelected.setBorder(new TitledBorder(NbBundle.getMessage(ProceduresVisualPanel.class, "Selected_Procedures")));
        btnSearch.setText(NbBundle.getMessage(ProceduresVisualPanel.class, "Search"));
        btnAdd.setText(NbBundle.getMessage(ProceduresVisualPanel.class, "Add"));
        btnRemove.setText(NbBundle.getMessage(ProceduresVisualPanel.class, "Remove"));
        chkUseQualifiedNames.setText(NbBundle.getMessage(ProceduresVisualPanel.class, "Use_Qualified_Procedure_Names"));
    }

    private void search() {
        // The editor's text is read, so a schema that is typed in but not in the list is searched
        // too.
        String schema = (String) cboSchema.getEditor().getItem();
        try {
            // An empty schema, including the blank first item, is sent as null.
            String[][] rows = dbMeta.getProcedures(null, schema == null || schema.length() == 0 ? null : schema,
                    txtPattern.getText());
            // The old hits are cleared only after a successful query; on failure they stay shown
            // beside the error message.
            found.clear();
            for (int i = 0; i < rows.length; i++) {
                found.addElement(rows[i]);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, dbMeta.getErrString());
        }
    }

    /**
     * Adds a procedure found in the database, reading its parameters and result sets; a key
     * already in the list is ignored.
     */
    public void addProcedure(String name, String catalog, String schema, String type) {
        String key = com.cyvonor.sqlserver.builder.Utils.getKey(catalog, schema, name, type);
        // Keys already listed are skipped silently, so adding the same hit twice leaves one row.
        if (procedureList.get(key) == null) {
            try {
                // The map entry is put only once the metadata read succeeds; on failure the method
                // returns before addRow, so map and table stay in step.
                procedureList.put(key, dbMeta.getProcedureMetaData(catalog, schema, name, type));
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, dbMeta.getErrString());
                return;
            }
            model.addRow(new String[] {name, catalog, schema, type});
        }
    }

    /** Adds a procedure taken from an existing OTD. */
    public void addProcedure(Procedure p) {
        // The procedure from the OTD is kept as it is, without the metadata read that the other
        // addProcedure performs.
        procedureList.put(com.cyvonor.sqlserver.builder.Utils.getKey(
                p.getCatalog(), p.getSchema(), p.getName(), p.getType()), p);
        model.addRow(new String[] {p.getName(), p.getCatalog(), p.getSchema(), p.getType()});
    }

    public Hashtable getProcedureList() {
        return procedureList;
    }

    public TableModel getSelectedProceduresModel() {
        return model;
    }

    public void setSchemas(String[] schemas) {
        cboSchema.removeAllItems();
        // The blank first item lets the user search without a schema; a null array leaves only
        // that item.
        cboSchema.addItem("");
        for (int i = 0; schemas != null && i < schemas.length; i++) {
            cboSchema.addItem(schemas[i]);
        }
    }

    public void setMetaDataObject(DBMetaData dbm) {
        this.dbMeta = dbm;
    }

    public Boolean useFullyQualifiedNames() {
        // Returned as a Boolean because the owning panel stores it straight into a wizard
        // property.
        return chkUseQualifiedNames.isSelected() ? Boolean.TRUE : Boolean.FALSE;
    }

    public void setUseFullyQualifiedNames(boolean chk) {
        chkUseQualifiedNames.setSelected(chk);
    }
}
