/*
 * Draws a table cell as a combo box showing the cell value; one combo box built from the given
 * items serves every cell, so its selection, background and width are reset on each call.
 */
package cn.obdara.window.component.table.renderer;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class CellRendererComBoBox extends DefaultTableCellRenderer {

    private final JComboBox<String> jComboBox;

    public CellRendererComBoBox(String[] items) {
        jComboBox = new JComboBox<>(items);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        jComboBox.setSelectedItem(value);
        jComboBox.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        // One pixel narrower than the column.
        jComboBox.setPreferredSize(new Dimension(table.getColumnModel().getColumn(column).getWidth() - 1, jComboBox.getHeight()));
        return jComboBox;
    }
}
