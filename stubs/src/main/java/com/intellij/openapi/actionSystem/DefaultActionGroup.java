// Stand-in of the IntelliJ Platform: DefaultActionGroup.
package com.intellij.openapi.actionSystem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultActionGroup extends ActionGroup {
    private final List<AnAction> children = new CopyOnWriteArrayList<>();

    public DefaultActionGroup() {
    }

    public final void add(AnAction action) {
        children.add(action);
    }

    public final void addSeparator() {
        children.add(Separator.getInstance());
    }

    @Override
    public AnAction[] getChildren(AnActionEvent e) {
        return children.toArray(new AnAction[0]);
    }
}
