// Stand-in of the IntelliJ Platform: EditableModel (a table model ToolbarDecorator can edit).
package com.intellij.util.ui;

public interface EditableModel {
    void addRow();

    void removeRow(int index);

    void exchangeRows(int oldIndex, int newIndex);

    boolean canExchangeRows(int oldIndex, int newIndex);
}
