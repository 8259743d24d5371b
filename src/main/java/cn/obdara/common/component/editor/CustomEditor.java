/*
 * Wraps the platform's EditorTextField as a multi-line editor whose underlying editor shows soft
 * wraps, and lets callers change the file type and the text in one call.
 */
package cn.obdara.common.component.editor;

import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.ui.EditorTextField;

import org.jetbrains.annotations.NotNull;

/**
 * Multi-line editor of request and response bodies, created with soft wraps on.
 */
public class CustomEditor extends EditorTextField {

    public CustomEditor(Project project, FileType fileType) {
        super("", project, fileType);
        // The base constructor used here makes a one-line field, so this turns multi-line mode on.
        setOneLineMode(false);
    }

    public void setText(String text, FileType fileType) {
        setFileType(fileType);
        setText(text);
    }

    @Override
    protected @NotNull EditorEx createEditor() {
        // Runs each time the field builds an editor, so soft wraps apply to every editor it
        // creates.
        EditorEx editor = super.createEditor();
        editor.getSettings().setUseSoftWraps(true);
        return editor;
    }
}
