/*
 * Swing table model over a copy of the given column names, typing each column by the class of its
 * value in row zero.
 */
package com.almenix.nfxcomp.news2;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class FieldsTableModel extends DefaultTableModel {
    public FieldsTableModel(Vector columnNames) {
        columnIdentifiers = new Vector(columnNames);
    }

    @Override
    public final Class getColumnClass(int column) {
        return getValueAt(0, column).getClass();
    }

    @Override
    public final boolean isCellEditable(int row, int column) {
        // Column 0 is never editable, and columns 2 and up are locked in rows 0 to 2.
        if (column < 1 || (column >= 2 && row < 3)) {
            return false;
        }
        return true;
    }
}
