// Stand-in of the IntelliJ Platform: JBLabel (a JLabel).
package com.intellij.ui.components;

import javax.swing.JLabel;

public class JBLabel extends JLabel {
    public JBLabel() {
    }

    public JBLabel(String text) {
        super(text);
    }
}
