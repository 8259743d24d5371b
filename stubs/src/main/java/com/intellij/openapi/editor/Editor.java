// Stand-in of the IntelliJ Platform: Editor (implemented by standin.EditorImpl).
package com.intellij.openapi.editor;

import javax.swing.JComponent;

public interface Editor {
    CaretModel getCaretModel();

    EditorSettings getSettings();

    JComponent getContentComponent();
}
