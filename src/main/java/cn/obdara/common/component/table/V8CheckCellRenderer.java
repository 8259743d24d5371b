/*
 * Header renderer that draws a check box for column 0 and hands every other column to the header's
 * earlier default renderer. A mouse listener on the header flips the box when column 0 is clicked,
 * writes the new Boolean into column 0 of every model row, then repaints the header. The box
 * starts checked, and its state is kept only in this object, so changing single rows never updates
 * it.
 */
package cn.obdara.common.component.table;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Select-all header: column 0 is a check box that checks or unchecks every row.
 */
public class V8CheckCellRenderer implements TableCellRenderer {

    private final TableCellRenderer headerRenderer;
    /**
     * The same instance is returned for column 0 on every paint, so its selected state is the
     * header's state.
     */
    private final JCheckBox checkBox = new JCheckBox();

    public V8CheckCellRenderer(JTable table) {
        JTableHeader header = table.getTableHeader();
        // Taken before the caller replaces it; draws the other columns.
        this.headerRenderer = header.getDefaultRenderer();
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        checkBox.setSelected(true);
        header.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // columnAtPoint gives a view index, so the select-all column must stay first in
                // the view.
                if (header.columnAtPoint(e.getPoint()) != 0) {
                    return;
                }
                boolean selected = !checkBox.isSelected();
                checkBox.setSelected(selected);
                TableModel model = table.getModel();
                for (int row = 0; row < model.getRowCount(); row++) {
                    model.setValueAt(selected, row, 0);
                }
                // The model writes repaint the table's rows but not the header, so the header is
                // repainted here to show the new box state.
                header.repaint();
            }
        });
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if (column == 0) {
            return checkBox;
        }
        return headerRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
