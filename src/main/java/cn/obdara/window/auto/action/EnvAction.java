/*
 * Opens the environment settings dialog for the event's project. The caller supplies the text and
 * icon, and because the action is dumb-aware it stays usable while indexing runs.
 */
package cn.obdara.window.auto.action;

import cn.obdara.window.component.dialog.EnvSettingDialog;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class EnvAction extends DumbAwareAction {
    public EnvAction(String text, Icon icon) {
        super();
        getTemplatePresentation().setText(text);
        getTemplatePresentation().setIcon(icon);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        new EnvSettingDialog(e.getProject()).show();
    }
}
