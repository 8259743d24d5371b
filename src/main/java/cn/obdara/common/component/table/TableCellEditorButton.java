/*
 * Cell editor that puts one shared icon button into the edited cell. Clicking the button ends
 * editing and removes the edited row from the table's model, so the table must use a
 * DefaultTableModel or the cast fails.
 */
package cn.obdara.common.component.table;

import cn.obdara.utils.IconUtil;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

/**
 * Delete button of a table row.
 */
public class TableCellEditorButton extends AbstractCellEditor implements TableCellEditor {

    private final JButton button;

    public TableCellEditorButton(JTable table) {
        button = new JButton(IconUtil.DELETE_GC);
        button.setPreferredSize(new Dimension(30, 30));
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.addActionListener(e -> {
            // The row is read before cancelCellEditing, because once editing ends the table
            // reports -1 as the editing row.
            int row = table.getEditingRow();
            // Editing ends before the row goes.
            cancelCellEditing();
            // -1 means no cell was being edited, and then nothing is removed.
            if (row < 0) {
                return;
            }
            ((DefaultTableModel) table.getModel()).removeRow(row);
            table.repaint();
        });
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        return button;
    }

    @Override
    public Object getCellEditorValue() {
        // The cell holds no value to write back, so null is returned.
        return null;
    }
}
