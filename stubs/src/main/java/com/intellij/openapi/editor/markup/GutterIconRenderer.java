// Stand-in of the IntelliJ Platform: GutterIconRenderer (only its Alignment is used).
package com.intellij.openapi.editor.markup;

public abstract class GutterIconRenderer {
    public enum Alignment {
        LEFT
    }
}
