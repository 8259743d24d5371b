// Stand-in of the IntelliJ Platform: EditorSettings.
package com.intellij.openapi.editor;

public interface EditorSettings {
    void setUseSoftWraps(boolean use);
}
