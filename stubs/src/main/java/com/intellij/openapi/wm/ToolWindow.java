// Stand-in of the IntelliJ Platform: ToolWindow (implemented by standin.ToolWindowImpl).
package com.intellij.openapi.wm;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.ui.content.ContentManager;

import java.util.List;

import javax.swing.JComponent;

public interface ToolWindow {
    ContentManager getContentManager();

    JComponent getComponent();

    void show(Runnable runnable);

    void hide(Runnable runnable);

    void setTitleActions(List<? extends AnAction> actions);
}
