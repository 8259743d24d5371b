// Stand-in of the IntelliJ Platform: JBTextField (a JTextField).
package com.intellij.ui.components;

import javax.swing.JTextField;

public class JBTextField extends JTextField {
    public JBTextField() {
    }
}
