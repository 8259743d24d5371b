// Stand-in of the IntelliJ Platform: SeparatorFactory.
package com.intellij.ui;

import javax.swing.JComponent;

public final class SeparatorFactory {
    private SeparatorFactory() {
    }

    public static TitledSeparator createSeparator(String text, JComponent labelFor) {
        TitledSeparator separator = new TitledSeparator(text);
        separator.getLabel().setLabelFor(labelFor);
        return separator;
    }
}
