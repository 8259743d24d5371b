// Stand-in of the IntelliJ Platform: EditorTextField over a text area (no highlighting, so the file
// type is not kept); its editor (standin.EditorImpl) is created when the field is first shown.
package com.intellij.ui;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import standin.EditorImpl;

public class EditorTextField extends JPanel {
    private final JTextArea textArea = new JTextArea();
    private final Project project;
    private EditorEx editor;

    public EditorTextField(String text, Project project, FileType fileType) {
        super(new BorderLayout());
        this.project = project;
        textArea.setText(text);
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, textArea.getFont().getSize()));
        add(new JScrollPane(textArea), BorderLayout.CENTER);
    }

    public void setOneLineMode(boolean oneLineMode) {
        // Only the row count changes here, so Enter still inserts newlines, unlike IntelliJ's
        // one-line mode.
        textArea.setRows(oneLineMode ? 1 : 0);
    }

    public void setText(String text) {
        textArea.setText(text == null ? "" : text);
        textArea.setCaretPosition(0);
    }

    public String getText() {
        return textArea.getText();
    }

    public void setFileType(FileType fileType) {
    }

    protected EditorEx createEditor() {
        return new EditorImpl(project, textArea);
    }

    /** the editor, or null before the field is first shown */
    public Editor getEditor() {
        return editor;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        if (editor == null) {
            editor = createEditor();
        }
    }
}
