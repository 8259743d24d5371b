/*
 * Draws a table cell as a file label with a delete icon or as a text field, depending on whether
 * DataTypes.isFile accepts the row's column-3 value; empty file cells show the upload prompt.
 */
package cn.obdara.window.component.table.renderer;

import cn.obdara.entity.DataTypes;
import cn.obdara.utils.IconUtil;
import cn.obdara.utils.data.Bundle;
import cn.hutool.core.util.StrUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;

public class CellRendererFile extends DefaultTableCellRenderer {

    private final JLabel icon = new JLabel(IconUtil.DELETE_GC);

    JLabel label = new JLabel();

    /**
     * One label-and-icon panel is built once and reused for every file cell, so each call resets
     * its label text, background and width.
     */
    JPanel jPanel = new JPanel(new BorderLayout());

    public CellRendererFile() {
        jPanel.add(label, BorderLayout.CENTER);
        jPanel.add(icon, BorderLayout.EAST);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // null becomes an empty string so the toString calls below work and file rows fall through
        // to the upload prompt.
        if (value == null) {
            value = "";
        }
        Object valueAt = table.getValueAt(row, 3);
        if (DataTypes.isFile(valueAt)) {
            if (StrUtil.isEmptyIfStr(value)) {
                value = Bundle.getString("base.uploadFile");
            }
            label.setText(value.toString());
            label.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            jPanel.setPreferredSize(new Dimension(table.getColumnModel().getColumn(column).getWidth() - 1, jPanel.getHeight()));
            return jPanel;
        } else {
            JTextField jTextField = new JTextField(value.toString());
            jTextField.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            return jTextField;
        }
    }
}
