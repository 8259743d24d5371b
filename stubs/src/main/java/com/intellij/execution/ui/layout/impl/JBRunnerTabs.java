// Stand-in of the IntelliJ Platform: JBRunnerTabs over a JTabbedPane.
package com.intellij.execution.ui.layout.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.ui.tabs.JBTabs;
import com.intellij.ui.tabs.TabInfo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public class JBRunnerTabs implements JBTabs {
    private final JTabbedPane pane = new JTabbedPane();
    private final List<TabInfo> tabs = new ArrayList<>();

    /**
     * Both arguments are ignored, so the tabs are not disposed with the parent, unlike the
     * platform, which ties the tabs' lifetime to the given Disposable.
     */
    public static JBRunnerTabs create(Project project, Disposable parent) {
        return new JBRunnerTabs();
    }

    @Override
    public TabInfo addTab(TabInfo info) {
        if (!tabs.contains(info)) {
            tabs.add(info);
            pane.addTab(info.getText(), info.getComponent());
        }
        return info;
    }

    @Override
    public ActionCallback removeTab(TabInfo info) {
        if (tabs.remove(info)) {
            pane.remove(info.getComponent());
        }
        return ActionCallback.DONE;
    }

    @Override
    public ActionCallback select(TabInfo info, boolean requestFocus) {
        int index = tabs.indexOf(info);
        if (index >= 0) {
            pane.setSelectedIndex(index);
            if (requestFocus) {
                info.getComponent().requestFocusInWindow();
            }
        }
        return ActionCallback.DONE;
    }

    @Override
    public int getIndexOf(TabInfo info) {
        return tabs.indexOf(info);
    }

    @Override
    public JComponent getComponent() {
        return pane;
    }
}
