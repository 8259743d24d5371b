// Stand-in of the IntelliJ Platform: CommonActionsManager (expand all / collapse all actions).
package com.intellij.ide;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import javax.swing.JComponent;

public abstract class CommonActionsManager {
    private static final CommonActionsManager INSTANCE = new CommonActionsManager() {
    };

    public static CommonActionsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Both factories ignore the component, so no expand or collapse shortcut is bound to it,
     * unlike the platform, which registers one there.
     */
    public AnAction createExpandAllAction(TreeExpander expander, JComponent component) {
        return new AnAction("Expand All", null, AllIcons.Actions.Expandall) {
            @Override
            public void update(AnActionEvent e) {
                e.getPresentation().setEnabled(expander.canExpand());
            }

            @Override
            public void actionPerformed(AnActionEvent e) {
                expander.expandAll();
            }
        };
    }

    public AnAction createCollapseAllAction(TreeExpander expander, JComponent component) {
        return new AnAction("Collapse All", null, AllIcons.Actions.Collapseall) {
            @Override
            public void update(AnActionEvent e) {
                e.getPresentation().setEnabled(expander.canCollapse());
            }

            @Override
            public void actionPerformed(AnActionEvent e) {
                expander.collapseAll();
            }
        };
    }
}
