// Stand-in of the IntelliJ Platform: JBTabs (implemented by JBRunnerTabs).
package com.intellij.ui.tabs;

import com.intellij.openapi.util.ActionCallback;

import javax.swing.JComponent;

public interface JBTabs {
    TabInfo addTab(TabInfo info);

    ActionCallback removeTab(TabInfo info);

    ActionCallback select(TabInfo info, boolean requestFocus);

    int getIndexOf(TabInfo info);

    JComponent getComponent();
}
