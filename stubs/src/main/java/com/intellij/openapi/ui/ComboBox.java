// Stand-in of the IntelliJ Platform: ComboBox (a JComboBox).
package com.intellij.openapi.ui;

import javax.swing.JComboBox;

public class ComboBox<E> extends JComboBox<E> {
    public ComboBox() {
    }

    public ComboBox(E[] items) {
        super(items);
    }
}
