// Stand-in of the IntelliJ Platform: JBPopupMenu (a JPopupMenu).
package com.intellij.openapi.ui;

import javax.swing.JPopupMenu;

public class JBPopupMenu extends JPopupMenu {
    public JBPopupMenu() {
    }
}
