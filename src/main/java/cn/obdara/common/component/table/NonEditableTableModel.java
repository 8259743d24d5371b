/*
 * DefaultTableModel built from a row array and column names, where isCellEditable returns false
 * for every cell, so the table can only show data.
 */
package cn.obdara.common.component.table;

import javax.swing.table.DefaultTableModel;

/**
 * Table model whose cells can't be edited.
 */
public class NonEditableTableModel extends DefaultTableModel {

    public NonEditableTableModel(Object[][] data, Object[] columnNames) {
        super(data, columnNames);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
