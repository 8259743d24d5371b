// Stand-in of the IntelliJ Platform: TabInfo (a tab's component and title).
package com.intellij.ui.tabs;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public final class TabInfo {
    private final JComponent component;
    private String text;

    public TabInfo(JComponent component) {
        this.component = component;
    }

    public TabInfo setText(String text) {
        this.text = text;
        if (component.getParent() instanceof JTabbedPane pane) {
            pane.setTitleAt(pane.indexOfComponent(component), text);
        }
        return this;
    }

    public String getText() {
        return text;
    }

    public JComponent getComponent() {
        return component;
    }
}
