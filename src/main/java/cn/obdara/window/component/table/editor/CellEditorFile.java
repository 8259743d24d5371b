/*
 * Edits a table cell as either a file picker or plain text, chosen per row by whether
 * DataTypes.isFile accepts the row's column-3 value. File rows get a panel with a clickable label
 * and a delete icon: clicking the label opens the IDE file chooser and writes the chosen paths
 * into column 2, and clicking the icon empties column 2 and restores the upload prompt. The isFile
 * and isSelected fields, set when editing starts and by those clicks, decide what
 * getCellEditorValue returns. Other rows edit through a text field.
 */
package cn.obdara.window.component.table.editor;

import cn.obdara.entity.DataTypes;
import cn.obdara.utils.IconUtil;
import cn.obdara.utils.data.Bundle;
import cn.hutool.core.util.StrUtil;

import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.table.JBTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

public class CellEditorFile extends DefaultCellEditor {

    private final JLabel fileLabel = new JLabel();
    private final JTextField textJTextField = new JTextField();

    private final JLabel icon = new JLabel(IconUtil.DELETE_GC);


    /**
     * Set on each call to getTableCellEditorComponent from the row's column 3; getCellEditorValue
     * reads it to pick between the file label and the text field.
     */
    private Boolean isFile;
    /**
     * Tracks whether the cell holds a file, from its value when editing starts or from the chooser,
     * so the placeholder label text is never returned as the value.
     */
    private Boolean isSelected = false;

    public CellEditorFile(JBTable table, Project project) {
        super(new JTextField());
        this.icon.setSize(50, 50);

        this.fileLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                super.mousePressed(e);
                int editingRow = table.getEditingRow();
                AtomicReference<String> filePath = new AtomicReference<>();
                // Files but not folders may be chosen, several at once, so the paths are joined
                // with commas, e.g. /a.txt and /b.txt give "/a.txt,/b.txt".
                FileChooserDescriptor chooserDescriptor = new FileChooserDescriptor(true, false, true, true, true, true);
                FileChooser.chooseFiles(chooserDescriptor, project, null, virtualFiles -> {
                    filePath.set(virtualFiles.stream().map(VirtualFile::getPath).collect(Collectors.joining(",")));
                });
                // filePath is read as soon as chooseFiles returns; if the callback has not set it,
                // as when nothing is chosen, the cell and the label stay as they were.
                if (filePath.get() != null) {
                    isSelected = true;
                    table.setValueAt(filePath.get(), editingRow, 2);
                    CellEditorFile.this.fileLabel.setText(filePath.get());
                }
            }
        });
        this.icon.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                super.mousePressed(e);
                // Clearing resets isSelected first, so getCellEditorValue returns an empty string
                // instead of the prompt text now shown on the label.
                isSelected = false;
                CellEditorFile.this.fileLabel.setText(Bundle.getString("base.uploadFile"));
                int editingRow = table.getEditingRow();
                table.setValueAt("", editingRow, 2);
            }
        });
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        isFile = DataTypes.isFile(table.getValueAt(row, 3));
        JPanel jPanel = new JPanel(new BorderLayout());
        jPanel.add(this.fileLabel, BorderLayout.CENTER);
        if (isFile) {
            if (StrUtil.isEmptyIfStr(value)) {
                this.fileLabel.setText(Bundle.getString("base.uploadFile"));
            } else {
                this.fileLabel.setText(table.getValueAt(row, column).toString());
            }
            // this.isSelected is the field that tracks a stored file; the bare isSelected below is
            // the parameter, the table's row selection, which only sets the background.
            this.isSelected = !StrUtil.isEmptyIfStr(value);
            jPanel.add(icon, BorderLayout.EAST);
            jPanel.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            // Width follows the column; height keeps the panel's current height.
            jPanel.setPreferredSize(new Dimension(table.getColumnModel().getColumn(column).getWidth(), jPanel.getHeight()));
            return jPanel;
        } else {
            if (StrUtil.isEmptyIfStr(value)) {
                value = "";
            }
            textJTextField.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            textJTextField.setText(value.toString());
            return textJTextField;
        }
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
        return true;
    }

    @Override
    public boolean shouldSelectCell(EventObject anEvent) {
        return true;
    }

    /**
     * For file rows, an empty string is returned unless the cell holds a file.
     */
    @Override
    public Object getCellEditorValue() {
        if (isFile) {
            if (isSelected) {
                return fileLabel.getText();
            } else {
                return "";
            }
        } else {
            return textJTextField.getText();
        }
    }
}
