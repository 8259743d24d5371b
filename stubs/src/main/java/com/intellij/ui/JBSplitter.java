// Stand-in of the IntelliJ Platform: JBSplitter (a panel holding a JSplitPane, split in half).
package com.intellij.ui;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class JBSplitter extends JPanel {
    private final JSplitPane splitPane;

    public JBSplitter(boolean vertical) {
        super(new BorderLayout());
        splitPane = new JSplitPane(vertical ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setResizeWeight(0.5);
        splitPane.setContinuousLayout(true);
        splitPane.setBorder(null);
        add(splitPane, BorderLayout.CENTER);
    }

    public void setFirstComponent(JComponent component) {
        splitPane.setLeftComponent(component);
    }

    public void setSecondComponent(JComponent component) {
        splitPane.setRightComponent(component);
    }
}
