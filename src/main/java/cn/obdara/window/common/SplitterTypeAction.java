/*
 * Advances the project's stored splitter layout to its next value on each click, persists it, and
 * has the Window and CustomWindow tool windows rebuild their layout. As in the library toggle, the
 * icon shows the layout the following click would select.
 */
package cn.obdara.window.common;

import cn.obdara.action.BaseAction;
import cn.obdara.entity.enums.SplitterLayoutEnum;
import cn.obdara.entity.storage.SplitterTypeStorage;
import cn.obdara.utils.data.Bundle;
import cn.obdara.window.WindowFactory;
import cn.obdara.window.auto.Window;
import cn.obdara.window.manual.CustomWindow;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class SplitterTypeAction extends BaseAction {

    public SplitterTypeAction() {
        Presentation templatePresentation = getTemplatePresentation();
        templatePresentation.setText(Bundle.getString("action.split.text"));
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent event) {
        Project project = event.getData(CommonDataKeys.PROJECT);
        if (project == null) {
            return;
        }
        SplitterTypeStorage instance = SplitterTypeStorage.getInstance(project);
        SplitterLayoutEnum splitterLayout = instance.getSplitterLayout();
        SplitterLayoutEnum nextLayout = splitterLayout.getNext();
        // Reads, changes and stores the same storage instance, so each click advances one step
        // through the enum's getNext cycle.
        instance.setSplitterLayout(nextLayout);
        //设置到持久化组件中
        SplitterTypeStorage.storeInstance(instance, project);
        //刷新当前button的显示状态
        this.updateUI(instance, event.getPresentation());
        //设置主界面的分托类型
        Window toolWindow = WindowFactory.getToolWindow(project);
        // Both windows are looked up again on every click instead of being cached. Either may be
        // null and is then skipped, and only the existing ones rebuild through setSplitterType.
        if (toolWindow != null) {
            toolWindow.setSplitterType();
        }
        CustomWindow customToolWindow = WindowFactory.getCustomWindow(project);
        if (customToolWindow != null) {
            customToolWindow.setSplitterType();
        }
    }

    @Override
    public void update(@NotNull AnActionEvent event) {
        Project project = event.getData(CommonDataKeys.PROJECT);
        if (project == null) {
            return;
        }
        SplitterTypeStorage instance = SplitterTypeStorage.getInstance(project);
        // Runs on presentation updates, so the icon matches the stored layout even before any
        // click.
        this.updateUI(instance, event.getPresentation());
    }

    public void updateUI(SplitterTypeStorage instance, Presentation presentation) {
        Icon icon = instance.getSplitterLayout().getNext().getIcon();
        presentation.setIcon(icon);
    }
}
