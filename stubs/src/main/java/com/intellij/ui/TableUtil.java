// Stand-in of the IntelliJ Platform: TableUtil.removeSelectedItems (over an EditableModel or a
// DefaultTableModel).
package com.intellij.ui;

import com.intellij.util.ui.EditableModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public final class TableUtil {
    private TableUtil() {
    }

    public static List<Object[]> removeSelectedItems(JTable table) {
        List<Object[]> removed = new ArrayList<>();
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        TableModel model = table.getModel();
        int[] rows = table.getSelectedRows();
        for (int i = rows.length - 1; i >= 0; i--) {
            int row = table.convertRowIndexToModel(rows[i]);
            Object[] values = new Object[model.getColumnCount()];
            for (int c = 0; c < values.length; c++) {
                values[c] = model.getValueAt(row, c);
            }
            removed.add(0, values);
            if (model instanceof EditableModel editable) {
                editable.removeRow(row);
            } else {
                ((DefaultTableModel) model).removeRow(row);
            }
        }
        if (rows.length > 0 && table.getRowCount() > 0) {
            int next = Math.min(rows[0], table.getRowCount() - 1);
            table.setRowSelectionInterval(next, next);
        }
        return removed;
    }
}
