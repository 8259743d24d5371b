/*
 * Advances the project's stored WithLibraryEnum setting to its next value on each click, persists
 * it, and refreshes the main tool window. The button icon shows the value the following click
 * would select. It is set after a click and on every update pass that has a project.
 */
package cn.obdara.window.auto.action;

import cn.obdara.action.BaseAction;
import cn.obdara.entity.enums.WithLibraryEnum;
import cn.obdara.entity.storage.WithLibraryStorage;
import cn.obdara.utils.data.Bundle;
import cn.obdara.window.WindowFactory;
import cn.obdara.window.auto.Window;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WithLibraryAction extends BaseAction {
    /**
     * Holds the window after the first non-null lookup. A null result is not stored, so the lookup
     * repeats on later clicks.
     */
    private Window toolWindow;


    public WithLibraryAction() {
        getTemplatePresentation().setText(Bundle.getString("action.WithLibrary.text"));
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getData(CommonDataKeys.PROJECT);
        if (project == null) {
            return;
        }
        WithLibraryStorage instance = WithLibraryStorage.getInstance(project);
        WithLibraryEnum withLibrary = instance.getWithLibrary();
        WithLibraryEnum next = withLibrary.getNext();
        instance.setWithLibrary(next);
        // Writes the changed instance back through storeInstance so the new value is kept for the
        // project.
        WithLibraryStorage.storeInstance(instance, project);
        this.updateUI(instance, e.getPresentation());
        Window toolWindow = getToolWindow(project);
        if (toolWindow != null) {
            toolWindow.refreshWindow();
        }
    }


    @Override
    public void update(@NotNull AnActionEvent e) {
        Project project = e.getData(CommonDataKeys.PROJECT);
        if (project == null) {
            return;
        }
        WithLibraryStorage instance = WithLibraryStorage.getInstance(project);
        this.updateUI(instance, e.getPresentation());
    }

    public void updateUI(WithLibraryStorage instance, Presentation presentation) {
        // Uses getNext() rather than the current value. If the current value is A and its next is
        // B, the button shows B's icon, which is the value a click would switch to.
        Icon icon = instance.getWithLibrary().getNext().getIcon();
        presentation.setIcon(icon);
    }

    private Window getToolWindow(@Nullable Project project) {
        if (this.toolWindow != null) {
            return this.toolWindow;
        }
        this.toolWindow = WindowFactory.getToolWindow(project);
        return this.toolWindow;
    }
}
