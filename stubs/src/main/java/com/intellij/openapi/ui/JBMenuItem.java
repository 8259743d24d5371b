// Stand-in of the IntelliJ Platform: JBMenuItem (a JMenuItem).
package com.intellij.openapi.ui;

import javax.swing.Icon;
import javax.swing.JMenuItem;

public class JBMenuItem extends JMenuItem {
    public JBMenuItem(String text, Icon icon) {
        super(text, icon);
    }
}
