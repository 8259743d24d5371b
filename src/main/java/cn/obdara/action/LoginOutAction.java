/*
 * Signs the user out: it tells the remote server, clears the stored token and user, switches the
 * custom API storage back to the local project and broadcasts the logout on the project's message
 * bus. The static loginOut holds every step and takes its storage and project as arguments;
 * actionPerformed passes the shared ApiPostStorage instance and the event's project. The tool
 * window and the cloud project list are refreshed only when a non-local project was selected
 * before logout.
 */
package cn.obdara.action;

import cn.obdara.common.topic.CloudProjectTopic;
import cn.obdara.common.topic.LoginTopic;
import cn.obdara.entity.storage.ApiPostStorage;
import cn.obdara.entity.storage.CustomApiStorage;
import cn.obdara.utils.Actions;
import cn.obdara.utils.data.Bundle;
import cn.obdara.window.WindowFactory;
import cn.obdara.window.manual.CustomWindow;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class LoginOutAction extends BaseAction {
    public LoginOutAction() {
        getTemplatePresentation().setText(Bundle.getString("base.SignOut"));
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        ApiPostStorage instance = ApiPostStorage.getInstance();
        loginOut(instance, e.getProject());
    }

    public static void loginOut(ApiPostStorage instance, Project project) {
        // 发送请求
        Actions.loginOut(instance.getRemoteUrl(), instance.getToken());
        // 清除数据
        instance.setToken("");
        instance.setUser(new ApiPostStorage.User());
        // 切换至本地 projectId = 0
        CustomApiStorage customApiStorage = CustomApiStorage.getInstance();
        // Read before it is overwritten, so the check below can tell whether the selected project
        // actually changed.
        String projectId = customApiStorage.getProjectId();
        customApiStorage.setProjectId(CustomApiStorage.localProjectId);
        String teamProjectName = Bundle.getString("base.local").concat("/")
                .concat(Bundle.getString("base.localProject"));
        customApiStorage.setTeamProjectName(teamProjectName);

        project.getMessageBus().syncPublisher(LoginTopic.TOPIC).action();

        if (!CustomApiStorage.localProjectId.equals(projectId)) {
            // 刷新window
            CustomWindow toolWindow = WindowFactory.getCustomWindow(project);
            if (toolWindow == null) {
                // With no custom window, the cloud project refresh is skipped as well.
                return;
            }
            toolWindow.refreshWindow();
            // 刷新云端工程
            project.getMessageBus().syncPublisher(CloudProjectTopic.TOPIC).refreshCloudProject();
        }
    }
}
