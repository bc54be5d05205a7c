/*
 * Rows sort when a header is clicked. addMouseListenerToTableHeader maps the click's x position to
 * a model column and calls sortByColumn. sortByColumn flips or resets the direction held in
 * sortColumn and ascending, then reorders the model's own row vector in place. It compares the
 * text of the cells without regard to case and then tells the table that all of its data changed.
 */
package com.cyvonor.sqlserver.wizard;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.openide.util.NbBundle;

/**
 * Read-only table model of database objects whose rows are sorted by the column whose header is
 * clicked; a second click on the same header reverses the order. By default its columns are name,
 * catalog, schema and type.
 */
public class SortTableModel extends DefaultTableModel {
    /**
     * -1 matches no column index, so the first click on any header sorts that column ascending.
     */
    private int sortColumn = -1;
    private boolean ascending = true;

    public SortTableModel() {
        this(new String[] {
            NbBundle.getMessage(SortTableModel.class, "Name_p"),
            NbBundle.getMessage(SortTableModel.class, "Catalog"),
            NbBundle.getMessage(SortTableModel.class, "Schema"),
            NbBundle.getMessage(SortTableModel.class, "Type_Title")});
    }

    public SortTableModel(String[] columnNames) {
        super(columnNames, 0);
    }

    public Class getColumnClass(int columnIndex) {
        return String.class;
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }

    public void sortByColumn(final int column) {
        // Clicking column 2 twice sorts it ascending and then descending. Clicking column 0 after
        // that starts column 0 ascending again.
        ascending = column == sortColumn ? !ascending : true;
        sortColumn = column;
        // String.valueOf makes a null cell compare as the text "null" instead of throwing.
        Collections.sort(getDataVector(), new Comparator() {
            public int compare(Object a, Object b) {
                String x = String.valueOf(((Vector) a).get(column));
                String y = String.valueOf(((Vector) b).get(column));
                return ascending ? x.compareToIgnoreCase(y) : y.compareToIgnoreCase(x);
            }
        });
        // Without this event the table would keep showing the old row order, because the vector
        // was reordered directly.
        fireTableDataChanged();
    }

    public void addMouseListenerToTableHeader(final JTable table) {
        table.getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // The model index is used so that a column the user has dragged elsewhere still
                // sorts the right data. A click past the last column gives -1, which the
                // conversion passes through unchanged.
                int column = table.convertColumnIndexToModel(table.getColumnModel().getColumnIndexAtX(e.getX()));
                if (column >= 0) {
                    sortByColumn(column);
                }
            }
        });
    }
}
