// Stand-in of the IntelliJ Platform: Separator (shown as a gap in toolbars and a line in menus).
package com.intellij.openapi.actionSystem;

public final class Separator extends AnAction {
    private static final Separator INSTANCE = new Separator();

    public static Separator getInstance() {
        return INSTANCE;
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
    }
}
