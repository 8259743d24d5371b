// Stand-in of the IntelliJ Platform: CaretModel.
package com.intellij.openapi.editor;

public interface CaretModel {
    int getOffset();
}
