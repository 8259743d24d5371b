/*
 * Action that pulls the selected project's API list from the remote service and replaces the
 * stored list, keeping entries created locally. Checks run in a fixed order: a login token must
 * exist, the selected project must not be the local project, the call must not report a token
 * error, and it must succeed. Each failed check shows a notification and stops. On success, the
 * remote entries followed by the local-only ones are stored under the project id, the custom tool
 * window is refreshed, and a success notice is shown.
 */
package cn.obdara.window.manual.action;

import cn.obdara.action.BaseAction;
import cn.obdara.action.LoginAction;
import cn.obdara.deprecated.upload.Result;
import cn.obdara.entity.constants.DefaultConstants;
import cn.obdara.entity.enums.YesOrNoEnum;
import cn.obdara.entity.storage.ApiPostStorage;
import cn.obdara.entity.storage.CustomApiStorage;
import cn.obdara.entity.v8.V8Api;
import cn.obdara.utils.Actions;
import cn.obdara.utils.NotificationUtils;
import cn.obdara.utils.data.Bundle;
import cn.obdara.window.WindowFactory;
import cn.obdara.window.manual.CustomWindow;
import cn.hutool.core.util.StrUtil;

import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class PullAction extends BaseAction {

    /**
     * Lets callers supply their own label and icon; the no-argument form below uses the bundled
     * text and no icon.
     */
    public PullAction(String name, Icon icon) {
        getTemplatePresentation().setText(name);
        getTemplatePresentation().setIcon(icon);
    }

    public PullAction() {
        getTemplatePresentation().setText(Bundle.getString("base.pullCloudData"));
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        ApiPostStorage apiPostStorage = ApiPostStorage.getInstance();
        String loginToken = apiPostStorage.getToken();
        if (StrUtil.isEmpty(loginToken)) {
            // The warning carries a LoginAction built from the stored remote URL, language and
            // version, so the user can sign in from the notification.
            NotificationUtils.notify(NotificationType.WARNING,
                    DefaultConstants.NAME,
                    Bundle.getString("base.signinTip"),
                    project,
                    new LoginAction(apiPostStorage.getRemoteUrl(),
                            apiPostStorage.getLanguage(),
                            apiPostStorage.getVersion()));
            return;
        }
        CustomApiStorage customApiStorage = CustomApiStorage.getInstance();
        String projectId = customApiStorage.getProjectId();
        // The local project exists only on this machine and has no remote copy, so pulling is
        // refused.
        if (CustomApiStorage.localProjectId.equals(projectId)) {
            NotificationUtils.notifyError(Bundle.getString("base.switchProjectTip"), project);
            return;
        }
        Result<List<V8Api>> result = Actions.pullAPi(apiPostStorage.getRemoteUrl(),
                customApiStorage.getProjectId(),
                apiPostStorage.getToken(),
                apiPostStorage.getLanguage().getHeader());
        // A token error is checked before the general failure so it gets its own notification
        // instead of the generic pull error.
        if (result.tokenError()) {
            NotificationUtils.tokenError(project, apiPostStorage);
            return;
        }
        if (!result.isOk()) {
            NotificationUtils.notifyError(Bundle.getString("base.pullError", result.getMsg()), project);
            return;
        }
        List<V8Api> data = result.getData();
        List<V8Api> localList = customApiStorage.getV8DataByProjectId();
        // Keeps only entries marked local. Previously pulled entries are dropped and replaced by
        // the remote ones. For example, 2 local plus 5 pulled entries, with 6 returned, leave 8
        // stored.
        List<V8Api> collect = localList.stream().filter(local -> Objects.equals(local.getIsLocal(), YesOrNoEnum.YES.getCode()))
                .collect(Collectors.toList());
        data.addAll(collect);
        customApiStorage.getApiMap().put(customApiStorage.getProjectId(), data);
        CustomWindow toolWindow = WindowFactory.getCustomWindow(project);
        // If the window is missing, the new data is already stored, but the view is not refreshed
        // and no success notice appears.
        if (Objects.isNull(toolWindow)) return;
        toolWindow.refreshWindow();
        NotificationUtils.notifyInfo(Bundle.getString("base.pullSuccess"), project);
    }

}
