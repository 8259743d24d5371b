// Stand-in of the IntelliJ Platform: JBTabbedPane (a JTabbedPane).
package com.intellij.ui.components;

import javax.swing.JTabbedPane;

public class JBTabbedPane extends JTabbedPane {
    public JBTabbedPane() {
    }

    public JBTabbedPane(int tabPlacement) {
        super(tabPlacement);
    }
}
