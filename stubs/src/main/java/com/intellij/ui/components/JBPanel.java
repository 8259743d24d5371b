// Stand-in of the IntelliJ Platform: JBPanel (a JPanel).
package com.intellij.ui.components;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class JBPanel<T extends JBPanel> extends JPanel {
    public JBPanel(LayoutManager layout) {
        super(layout);
    }
}
