// Stand-in of the IntelliJ Platform: EditorEx (implemented by standin.EditorImpl).
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Editor;

public interface EditorEx extends Editor {
}
