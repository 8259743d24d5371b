/*
 * Combo-box editor for JBTable cells: editing starts on one click, the value handed back is the
 * combo box's selected item, and each newly selected item makes the table revalidate and
 * invalidate so its layout is redone.
 */
package cn.obdara.window.component.table.editor;

import com.intellij.ui.table.JBTable;

import java.awt.event.ItemEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

public class CellEditorComBoBox extends DefaultCellEditor {
    JComboBox<String> jComboBox;

    public CellEditorComBoBox(JBTable jbTable, String[] items) {
        super(new JComboBox<>(items));
        setClickCountToStart(1);
        jComboBox = (JComboBox<String>) getComponent();
        jComboBox.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                jbTable.revalidate();
                jbTable.invalidate();
            }
        });
        jComboBox.setOpaque(true);
    }

    @Override
    public Object getCellEditorValue() {
        return jComboBox.getSelectedItem();
    }
}
