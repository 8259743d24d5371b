/*
 * Menu action that opens a LoginDialog for the current project, passing along the remote URL,
 * language and version fixed at construction. The shorter constructor uses the localized default
 * login label as the menu text; the longer one lets the caller supply its own title.
 */
package cn.obdara.action;

import cn.obdara.configurable.component.dialog.LoginDialog;
import cn.obdara.entity.enums.LanguageEnum;
import cn.obdara.utils.data.Bundle;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class LoginAction extends BaseAction {
    private final String remoteUrl;
    private final LanguageEnum language;
    private final String version;

    public LoginAction(String remoteUrl, LanguageEnum language, String version) {
        this(remoteUrl, language, Bundle.getString("base.login"), version);
    }

    public LoginAction(String remoteUrl, LanguageEnum language, String title, String version) {
        this.remoteUrl = remoteUrl;
        this.language = language;
        this.version = version;

        getTemplatePresentation().setText(title);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        // The project may be null when the event has no project context.
        LoginDialog dialog = new LoginDialog(remoteUrl, project, language, version);
        dialog.show();
    }
}
