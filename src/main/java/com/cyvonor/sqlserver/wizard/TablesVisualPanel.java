/*
 * Swing panel for one wizard step that shows the chosen tables and views as four-column rows
 * (name, catalog, schema, type). A Hashtable maps Utils.getKey of those four values to the Table
 * metadata object for that row. Rows arrive through addTable, which the add dialog reaches because
 * it receives this panel as its caller. Selecting a row fills the Description area and enables
 * Change and Remove, and Change edits that row's Table in a modal column dialog. setMetaDataObject
 * and setSchemas must be called before Add is used, and every model change or button refresh calls
 * panel.fireChangeEvent.
 */
package com.cyvonor.sqlserver.wizard;

import com.cyvonor.sqlserver.builder.DBMetaData;
import com.cyvonor.sqlserver.builder.Table;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.openide.util.NbBundle;

/**
 * Each row is paired with a tableList entry whose key comes from the row's own cells, so any code
 * that adds or removes a row must update the map with the same four values in the same column
 * order.
 */
public class TablesVisualPanel extends JPanel
{
    private final TablesPanel panel;
    // dialog for add tables as per search criteria
    private AddTablesDialog addTablesDialog;
    // dialog for table columns manipulation
    private TableColumnsDialog tableColumnsDialog;
    // available schemas
    private String[] dbSchemas;
    // DBMetaData object
    private DBMetaData dbMeta;
    // table list
    private Hashtable tableList;

    private boolean initPanel = false;

    private JButton btnAdd;
    private JButton btnChange;
    private JButton btnRemove;
    private JCheckBox chkUseQualifiedNames;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JScrollPane jScrollPane1;
    private JTable jTable1;
    private JLabel lblColumnsSelected;
    private JLabel lblTableName;

    public TablesVisualPanel(TablesPanel panel)
    {
        this.panel = panel;
        // initComponents must run first, because localizeText and every line below use the
        // components it creates.
        initComponents();
        setName(NbBundle.getMessage(TablesVisualPanel.class,"TITLE_Tables"));
        localizeText();
        //setup selected.sorttable model
        SortTableModel model = new SortTableModel();
        // Replaces the DefaultTableModel built in initComponents, so the column setup made there
        // no longer applies to the table.
        jTable1.setModel(model);
        model.addMouseListenerToTableHeader(jTable1);
        // Any row insert or removal in the model, including clearTableList, notifies the owning
        // panel.
        model.addTableModelListener(new TableModelListener(){
            public void tableChanged(TableModelEvent e) {
                panel.fireChangeEvent();
            }
        });
        jTable1.setShowGrid(false);
        jTable1.getTableHeader().setReorderingAllowed(false);
        jTable1.getSelectionModel().setSelectionMode(
                ListSelectionModel.SINGLE_SELECTION);

        ListSelectionModel lm = jTable1.getSelectionModel();
        lm.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                // Ignores intermediate events, so a drag or click is handled once, when the
                // selection settles.
                if (e.getValueIsAdjusting()) {
                    return;
                }

                ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                if (!lsm.isSelectionEmpty()) {
                    // Find out which indexes are selected.
                    int selectedRow = lsm.getMinSelectionIndex();
                    // With single selection the minimum index is the only selected row.
                    handleTableSelection(selectedRow);
                } else {
                    // An empty selection goes through enableButtons, which disables Change and
                    // Remove and resets the description labels.
                    enableButtons();
                }
            }
        });
        // The selection is empty at this point, so both buttons start disabled.
        enableButtons();

        // create hashtable for the list of tables
        this.tableList = new Hashtable();
    }

    // valid only when at least one table is in the list (not Component.isValid, which AWT layout uses)
    public boolean isPanelValid() {
        int count = this.jTable1.getModel().getRowCount();
        return (count > 0);
    }

    public void setSchemas(String[] schemas)
    {
        // The schemas are not used here. getAddTablesDialog hands them to the add dialog each time
        // it is fetched.
        this.dbSchemas = schemas;
    }

    /**
     * Pass DBMetaData object
     */
    public void setMetaDataObject(DBMetaData dbm)
    {
        // Must be set before addTable(String...) or either dialog is used, because both read
        // dbMeta.
        this.dbMeta = dbm;
    }

    /**
     * Set the table view model from the caller
     * @param model the table model
     */
    public void setSelectedTableViewModel(TableModel model) {
        this.jTable1.setModel(model);
    }

    /**
     * Get the table model for the caller
     * @return model the table model
     */
    public TableModel getSelectedTablesViewsModel() {
        return this.jTable1.getModel();
    }

    /**
     * Get the table selection model so caller can disable the button controls
     * @return the list selection model
     */
    public ListSelectionModel getTableViewsListSelectionModel() {
        return this.jTable1.getSelectionModel();
    }

    /**
     * Add a table entry into the table view
     * @param table the table name
     * @param catalog the catalog (if applicable)
     * @param schema the schema name
     * @param type the table type (TABLE or VIEW)
     */
    public void addTable(String table, String catalog, String schema, String type)
    {
        // If the key is already in the list, the whole block is skipped: no metadata lookup, no
        // new row, and the selection does not change.
        String key = com.cyvonor.sqlserver.builder.Utils.getKey(catalog, schema, table, type);
        Table newTable = (Table)tableList.get(key);
        if( newTable == null )
        {
            try
            {
                // If the metadata lookup throws, the user sees dbMeta's error text and nothing is
                // added to the map or the table.
                newTable = dbMeta.getTableMetaData(catalog, schema, table, type);
            }
            catch(Exception e)
            {
                String err =dbMeta.getErrString();
                JOptionPane.showMessageDialog(this, err);
                return;
            }
	    tableList.put(key, newTable);

	    // Cell order must match the reads in btnRemoveActionPerformed, getCurrentTableSelected and
	    // handleTableSelection, because those rebuild the key from columns 0 to 3.
	    String tableInfo[] = { table, catalog, schema, type };
	    DefaultTableModel dm = (DefaultTableModel)jTable1.getModel();
	    dm.addRow(tableInfo);
            // Select the last added row
            int lastRow = jTable1.getRowCount()-1;
            // Selecting the new row fires the selection listener, so the Description area shows
            // the added table straight away.
            jTable1.setRowSelectionInterval(lastRow, lastRow);
            Rectangle rect = jTable1.getCellRect(lastRow, 0, true);
            jTable1.scrollRectToVisible(rect);
    }
    }

    /**
     * Add the given table object without looking up its metadata
     * @param t com.cyvonor.sqlserver.builder.Table
     */
    public void addTable(com.cyvonor.sqlserver.builder.Table t) {
        // A null Table is ignored.
        if (null != t) {
            String key = com.cyvonor.sqlserver.builder.Utils.getKey(
                    t.getCatalog(), t.getSchema(), t.getName(), t.getType());
            // There is no duplicate check here. A key that is already present has its Table
            // replaced, and another row is still appended.
            tableList.put(key, t);

            String tableInfo[] = {
                t.getName(),
                t.getCatalog(),
                t.getSchema(),
                t.getType()
            };
            DefaultTableModel dm = (DefaultTableModel) jTable1.getModel();
            dm.addRow(tableInfo);
            // Select the last added row
            int lastRow = jTable1.getRowCount()-1;
            jTable1.setRowSelectionInterval(lastRow, lastRow);
            Rectangle rect = jTable1.getCellRect(lastRow, 0, true);
            jTable1.scrollRectToVisible(rect);
        }
    }

    /**
     * Initiate the table panel
     */
    public void initPanel()
    {
        // Also drops both cached dialogs, so the next Add or Change builds new ones under the
        // current root window.
        clearTableList();
        lblTableName.setText("");
        lblColumnsSelected.setText("");
        addTablesDialog = null;
        tableColumnsDialog = null;
    }

    public java.util.Hashtable getTableList()
    {
        // Returns the live map rather than a copy. clearTableList later swaps in a new map, so a
        // reference kept from here stops tracking the panel after that call.
        return tableList;
    }

    public void setTableList(java.util.Hashtable t)
    {
        // Only the map is replaced and the rows are left alone, so the caller must supply keys
        // that match the current rows or lookups from the table will return null.
        tableList = t;
    }

    public Boolean useFullyQualifiedNames()
    {
        boolean flag =  this.chkUseQualifiedNames.isSelected();
	// Returns the checkbox state as a Boolean wrapper.
	return flag ? Boolean.TRUE : Boolean.FALSE;
    }

    public void setUseFullyQualifiedNames(boolean chk)
    {
        this.chkUseQualifiedNames.setSelected(chk);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jPanel1 = new JPanel();
        jPanel3 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jTable1 = new JTable();
        jPanel4 = new JPanel();
        btnAdd = new JButton();
        btnRemove = new JButton();
        jPanel2 = new JPanel();
        jPanel5 = new JPanel();
        lblTableName = new JLabel();
        lblColumnsSelected = new JLabel();
        btnChange = new JButton();
        jPanel6 = new JPanel();
        chkUseQualifiedNames = new JCheckBox();

        // Layout: the selected-tables block (scrolling table plus an Add/Remove button row) fills
        // the centre, and a Description box with the qualified-names checkbox sits below it.
        setLayout(new BorderLayout());

        jPanel1.setLayout(new BorderLayout());

        // Hard-coded captions in this method are later overwritten by localizeText.
        jPanel1.setBorder(new TitledBorder("Selected Tables/Views/Aliases"));
        jPanel3.setLayout(new BoxLayout(jPanel3, BoxLayout.Y_AXIS));

        jPanel3.setBorder(new EmptyBorder(new Insets(2, 5, 2, 5)));
        jScrollPane1.setFont(new Font("Dialog", Font.PLAIN, 11));
        jScrollPane1.setPreferredSize(new Dimension(453, 100));
        jTable1.setFont(new Font("Dialog", Font.PLAIN, 11));
        jTable1.setModel(new DefaultTableModel(
                new Object[][]{}, new String[]{NbBundle.getMessage(TablesVisualPanel.class, "Name_p"), NbBundle.getMessage(TablesVisualPanel.class, "Catalog"), NbBundle.getMessage(TablesVisualPanel.class, "Schema"), NbBundle.getMessage(TablesVisualPanel.class, "Type_Title")}
                   ) {
        // Each of the four columns is a String and none can be edited. getColumnClass and
        // isCellEditable index these arrays by column, so they must keep one entry per column.
        Class[] types = new Class[]{String.class, String.class, String.class, String.class
        };
        boolean[] canEdit = new boolean[]{false, false, false, false
        };

        @Override
        public Class getColumnClass(int columnIndex) {
            return types[columnIndex];
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return canEdit[columnIndex];
        }
    });
    jScrollPane1.setViewportView(jTable1);

    jPanel3.add(jScrollPane1);

    jPanel1.add(jPanel3, BorderLayout.CENTER);

    jPanel4.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 5));

    btnAdd.setFont(new Font("Dialog", Font.PLAIN, 11));
    btnAdd.setMnemonic('a');
    btnAdd.setText("Add...");
    btnAdd.setMaximumSize(new Dimension(80, 25));
    btnAdd.setMinimumSize(new Dimension(80, 25));
    btnAdd.setPreferredSize(new Dimension(80, 25));
    btnAdd.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent evt) {
            btnAddActionPerformed(evt);
        }
    });

    jPanel4.add(btnAdd);

    btnRemove.setFont(new Font("Dialog", Font.PLAIN, 11));
    btnRemove.setMnemonic('r');
    btnRemove.setText("Remove");
    btnRemove.setMaximumSize(new Dimension(80, 25));
    btnRemove.setMinimumSize(new Dimension(80, 25));
    btnRemove.setPreferredSize(new Dimension(80, 25));
    btnRemove.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent evt) {
            btnRemoveActionPerformed(evt);
        }
    });

    jPanel4.add(btnRemove);

    jPanel1.add(jPanel4, BorderLayout.SOUTH);

    add(jPanel1, BorderLayout.CENTER);

    jPanel2.setLayout(new BorderLayout());

    jPanel5.setLayout(new GridBagLayout());

    jPanel5.setBorder(new TitledBorder("Description"));
    lblTableName.setFont(new Font("Dialog", Font.BOLD, 11));
    lblTableName.setText("Name");

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanel5.add(lblTableName, gridBagConstraints);

    lblColumnsSelected.setFont(new Font("Dialog", Font.BOLD, 11));
    lblColumnsSelected.setText("0 columns selected.");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    // RELATIVE makes this label next-to-last in its row, and weightx 2.0 gives it the spare width,
    // which keeps the Change button pushed to the east edge.
    gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 2.0;
    jPanel5.add(lblColumnsSelected, gridBagConstraints);

    btnChange.setFont(new Font("Dialog", Font.PLAIN, 11));
    btnChange.setMnemonic('c');
    btnChange.setText("Change...");
    btnChange.setMaximumSize(new Dimension(100, 25));
    btnChange.setMinimumSize(new Dimension(100, 25));
    btnChange.setPreferredSize(new Dimension(100, 25));
    btnChange.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent evt) {
            btnChangeActionPerformed(evt);
        }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    jPanel5.add(btnChange, gridBagConstraints);

    jPanel2.add(jPanel5, BorderLayout.CENTER);

    jPanel6.setLayout(new FlowLayout(FlowLayout.LEFT));

    chkUseQualifiedNames.setFont(new Font("Dialog", Font.PLAIN, 11));
    chkUseQualifiedNames.setMnemonic('q');
    chkUseQualifiedNames.setText("Use fully-qualified table/view names in the generated Java code.");
    jPanel6.add(chkUseQualifiedNames);

    jPanel2.add(jPanel6, BorderLayout.SOUTH);

    add(jPanel2, BorderLayout.SOUTH);

    }

    /**
     * Process the Add Table button
     */
    private void btnAddActionPerformed(ActionEvent evt)
    {
        JDialog dlg = getAddTablesDialog();
        if (dlg != null)
        {
            // cloneOriginalData runs before each show, so every opening of the dialog starts from
            // a fresh copy of its data.
            if( dlg instanceof AddTablesDialog )
                ((AddTablesDialog)dlg).cloneOriginalData();
            com.cyvonor.sqlserver.builder.Utils.centerWindowOnScreen(dlg);
            // The dialog is built as modal, so this call blocks until the user closes it.
            dlg.show();
        }
    }

    /**
     * Process the Change button
     */
    private void btnChangeActionPerformed(ActionEvent evt)
    {
        Table t = getCurrentTableSelected();
        if( t != null )
        {
            TableColumnsDialog dlg = getTableColumnsDialog();
            // The dialog is handed the Table object stored in tableList, so column selections made
            // in it land on the same object this panel later reads.
            dlg.setTable(t);
            com.cyvonor.sqlserver.builder.Utils.centerWindowOnScreen(dlg);
            dlg.show();
        }
        // Runs after the modal dialog closes, so the selected-column count shown reflects the
        // edits just made.
        updateDescription(t);
    }

    /**
     * Process the Remove button
     */
    private void btnRemoveActionPerformed(ActionEvent evt)
    {
        int selRow = jTable1.getSelectedRow();
        if( selRow > -1 )
        {
            String table = (String)jTable1.getValueAt(selRow,0);
            String catalog = (String)jTable1.getValueAt(selRow,1);
            String schema = (String)jTable1.getValueAt(selRow,2);
            String type = (String)jTable1.getValueAt(selRow,3);
            String key = com.cyvonor.sqlserver.builder.Utils.getKey(catalog, schema, table, type);
            // The key is rebuilt from the row's cells before the row is removed, because the cells
            // can no longer be read once the row is gone.
            tableList.remove(key);
            ( (DefaultTableModel)jTable1.getModel()).removeRow(selRow);
            // select next row
            int newRow = -1;
            // Picks the row that moved up into the removed slot, or else the new last row. With
            // three rows, removing row 0 selects the new row 0, and removing row 2 selects row 1.
            // Removing the only row leaves -1, which clears the description.
            if( selRow < jTable1.getRowCount() )
                newRow = selRow;
            else
                newRow = selRow - 1;
            if( newRow > -1 )
                jTable1.setRowSelectionInterval(newRow,newRow);
            else
                clearDescriptionFields();
        }
    }

    /**
     * Localize all display strings
     */
    private void localizeText() {
        jPanel1.setBorder(new TitledBorder(NbBundle.getMessage(TablesVisualPanel.class, "Selected_TablesViews")));
        btnAdd.setText(NbBundle.getMessage(TablesVisualPanel.class, "AddEllipsis"));
        btnRemove.setText(NbBundle.getMessage(TablesVisualPanel.class, "Remove"));
        jPanel5.setBorder(new TitledBorder(NbBundle.getMessage(TablesVisualPanel.class, "Description")));
        // The Num_Columns_Selected text is also the template updateDescription fills in, so it
        // should keep the '0' there.
        lblColumnsSelected.setText(NbBundle.getMessage(TablesVisualPanel.class, "Num_Columns_Selected"));
        btnChange.setText(NbBundle.getMessage(TablesVisualPanel.class, "ChangeEllipsis"));
        chkUseQualifiedNames.setText(NbBundle.getMessage(TablesVisualPanel.class, "Use_Qualified_Table_Names"));
    }

    /**
     * Check if the add table dialog exists
     * Create it, if necessary
     * @return the add table dialog
     */
    private AddTablesDialog getAddTablesDialog()
    {
        if( addTablesDialog == null )
        {
            // The wizard component's root window must be a Dialog; any other root makes this cast
            // throw ClassCastException.
            Dialog parent = (Dialog)SwingUtilities.getRoot(panel.getComponent());
            addTablesDialog = new AddTablesDialog(parent,true);
        }
        // The setup below runs on every call, not only on creation, so a reused dialog always sees
        // the current dbMeta and schemas.
        addTablesDialog.selectedTableHandler();
        addTablesDialog.setLocationRelativeTo(this);
        addTablesDialog.setCaller(this);
        addTablesDialog.setMetaDataObject(dbMeta);
        addTablesDialog.setSchemas(dbSchemas);
        return addTablesDialog;
    }

    /**
     * Check if the table column dialog exists
     * Create it, if necessary
     * @return the table column dialog
     */
    private TableColumnsDialog getTableColumnsDialog()
    {
        if( tableColumnsDialog == null )
        {
            Dialog parent = (Dialog)SwingUtilities.getRoot(panel.getComponent());
            // Built under the same Dialog-root rule as the add dialog, and created as modal.
            tableColumnsDialog = new TableColumnsDialog(parent,true);
        }
        tableColumnsDialog.setLocationRelativeTo(this);
        tableColumnsDialog.setCaller(this);
        tableColumnsDialog.setMetaDataObject(dbMeta);

        return tableColumnsDialog;
    }

    /**
     * Get the currently selected Table object
     * @return the selected Table object
     */
    private Table getCurrentTableSelected()
    {
        Table t = null;
	// Returns null when no row is selected or when the row's key has no entry in tableList.
	int i = jTable1.getSelectedRow();
	if( i > -1 )
	{
	    String name = (String)jTable1.getValueAt(i,0);
	    String catalog = (String)jTable1.getValueAt(i,1);
	    String schema = (String)jTable1.getValueAt(i,2);
	    String type = (String)jTable1.getValueAt(i,3);
	    String key = com.cyvonor.sqlserver.builder.Utils.getKey(catalog, schema, name, type);
	    t = (Table)tableList.get(key);
	}

	return t;
    }

    /**
     * Remove all entries from the table view and the table list
     */
    public void clearTableList()
    {
        DefaultTableModel dm = (DefaultTableModel)jTable1.getModel();
	// setRowCount(0) removes every row, which also fires the model listener.
	dm.setRowCount(0);
	// A fresh map is created here, not the old one cleared, so earlier references from
	// getTableList keep their entries.
	tableList = new Hashtable();
        enableButtons();
    }

    /**
     * Process the table model selection
     * @param selectedRow - index for row
     */
    public void handleTableSelection( int selectedRow )
    {
        int rowCount = jTable1.getModel().getRowCount();

        // Indexes outside the current rows, such as a stale index after a removal, are ignored and
        // leave the labels unchanged.
        if (rowCount != 0 && (selectedRow >= 0 && selectedRow < rowCount)) {
            String name = (String)jTable1.getValueAt(selectedRow,0);
            String catalog = (String)jTable1.getValueAt(selectedRow,1);
            String schema = (String)jTable1.getValueAt(selectedRow,2);
            String type = (String)jTable1.getValueAt(selectedRow,3);
            String key = com.cyvonor.sqlserver.builder.Utils.getKey(catalog, schema, name, type);
            Table t = (Table)tableList.get(key);

            updateDescription(t);
            enableButtons();
        }
    }

    /**
     * Reset the description fields
     */
    public void clearDescriptionFields()
    {
        lblTableName.setText("");
        lblColumnsSelected.setText("");
        enableButtons();
    }

    /**
     * Enable the button controls
     */
    public void enableButtons()
    {
        // Both buttons follow whether a row is selected. With no selection the labels also reset
        // to the default template and an empty name.
        if( jTable1.getSelectedRow() > -1 )
        {
            btnChange.setEnabled(true);
            btnRemove.setEnabled(true);
        }
        else
        {
            btnChange.setEnabled(false);
            btnRemove.setEnabled(false);
            lblColumnsSelected.setText(NbBundle.getMessage(TablesVisualPanel.class, "Num_Columns_Selected"));
            lblTableName.setText("");
        }
        // Fires on every call, even when the button state did not change.
        panel.fireChangeEvent();
    }

    /**
     * Update the Description panel with the Table's data
     * @param t the table object
     */
    public void updateDescription(Table t)
    {
        lblTableName.setText(t.getName()+":");
        String selText = NbBundle.getMessage(TablesVisualPanel.class, "Num_Columns_Selected");
	// Every '0' character in the localized template becomes the Table's selected-column count. If
	// the template is "0 columns selected." and the count is 12, the label reads "12 columns
	// selected.".
	selText = com.cyvonor.sqlserver.builder.Utils.replaceAllChars(selText, '0', String.valueOf(t.getNumColumnsSelected()));
	lblColumnsSelected.setText(selText);
    }
}
