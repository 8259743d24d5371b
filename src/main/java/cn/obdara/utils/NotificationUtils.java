/*
 * Shows IDE balloon notifications under the plugin's notification group, with helpers for
 * information, warning and error levels that use either a given title or the plugin name as the
 * title. notifyUrlInfo adds two browser actions that read the stored server URL, token and project
 * id when clicked, and tokenError attaches login and logout actions to the error it shows.
 */
package cn.obdara.utils;

import cn.obdara.action.LoginAction;
import cn.obdara.action.LoginOutAction;
import cn.obdara.deprecated.upload.UploadResponse;
import cn.obdara.entity.constants.DefaultConstants;
import cn.obdara.entity.storage.ApiPostStorage;
import cn.obdara.entity.storage.ProjectStorage;
import cn.obdara.utils.data.Bundle;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.jetbrains.annotations.NotNull;

public final class NotificationUtils {

    /**
     * Uses the plugin name both as the group id and as the title; the overloads that take a title
     * change only the title.
     */
    public static void notifyInfo(String content, Project project) {
        Notification notification = new Notification(DefaultConstants.NAME,
                DefaultConstants.NAME, content, NotificationType.INFORMATION);
        notification.notify(project);
    }


    public static void notifyUrlInfo(String title, String content, Project project) {

        Notification notification = new Notification(DefaultConstants.NAME,
                title, content, NotificationType.INFORMATION);

        // The storage objects are captured now, but their URL, token, language and project id are
        // read only when an action is clicked, so later setting changes are picked up.
        ProjectStorage projectStorage = ProjectStorage.getInstance(project);

        ApiPostStorage apiPostSettings = ApiPostStorage.getInstance();
        notification.addAction(new NotificationAction(Bundle.getString("upload.Go.to.Apipost.to.debug")) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {

                // The remote URL is joined with the debug path, and its format placeholders take
                // the token first and the project id second.
                String url = String.format(apiPostSettings.getRemoteUrl().concat(DefaultConstants.TO_DEBUG_URL), apiPostSettings.getToken(), projectStorage.getProjectId());
                try {
                    Desktop.getDesktop().browse(new URI(url));
                } catch (IOException | URISyntaxException ioException) {
                    // A browse or URI error escapes as an unchecked exception, and no error
                    // notification is shown for it.
                    throw new RuntimeException(ioException);
                }
            }
        });

        notification.addAction(new NotificationAction(Bundle.getString("upload.To.share")) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
                // Any exception in this block, whether from the request, the JSON parsing or the
                // browser, ends in a single sharing-failure error.
                try {
                    String url = String.format(apiPostSettings.getRemoteUrl().concat(DefaultConstants.TO_SHARE_URL), projectStorage.getProjectId());

                    // try-with-resources closes the response after the body has been read, whether
                    // or not the request succeeded.
                    try (HttpResponse execute = HttpRequest.get(url)
                            .header(DefaultConstants.TERMINAL_TOKEN, apiPostSettings.getToken())
                            .header(DefaultConstants.LANGUAGE, apiPostSettings.getLanguage().getHeader())
                            .header(DefaultConstants.TERMINAL, DefaultConstants.IDEA)
                            .header(DefaultConstants.TERMINAL_VERSION, DefaultConstants.VERSION)
                            .execute()) {

                        // isOk is false for any status outside 200 to 299, which is reported as a
                        // network error without parsing the body.
                        if (!execute.isOk()) {
                            notifyError(Bundle.getString("upload.networkerror"), project);
                        } else {
                            // A successful status can still carry a failure flag in the body, and
                            // its message is put into the error text.
                            UploadResponse uploadResponse = JSONUtil.toBean(execute.body(), UploadResponse.class);
                            if (!uploadResponse.isSuccess()) {
                                notifyError(Bundle.getString("upload.To.share.error", uploadResponse.getMsg()), project);
                            } else {
                                // The data field is parsed again as a JSON object, and its url
                                // entry is opened in the default browser.
                                JSONObject data = JSONUtil.parseObj(uploadResponse.getData());
                                String shareUrl = data.getStr("url");
                                Desktop.getDesktop().browse(new URI(shareUrl));
                            }
                        }
                    }
                } catch (Exception ex) {
                    NotificationUtils.notifyError(Bundle.getString("base.SharingFailure"), project);
                }

            }
        });

        notification.notify(project);
    }


    public static void notifyInfo(String title, String content, Project project) {
        Notification notification = new Notification(DefaultConstants.NAME,
                title, content, NotificationType.INFORMATION);
        notification.notify(project);
    }


    public static void notifyWarning(String content, Project project) {
        Notification notification = new Notification(DefaultConstants.NAME,
                DefaultConstants.NAME, content, NotificationType.WARNING);
        notification.notify(project);
    }


    public static void notifyWarning(String title, String content, Project project) {
        Notification notification = new Notification(DefaultConstants.NAME,
                title, content, NotificationType.WARNING);
        notification.notify(project);
    }

    public static void notifyError(String content, Project project) {
        Notification notification = new Notification(DefaultConstants.NAME,
                DefaultConstants.NAME, content, NotificationType.ERROR);
        notification.notify(project);
    }


    public static void notifyError(String title, String content, Project project) {
        Notification notification = new Notification(DefaultConstants.NAME,
                title, content, NotificationType.ERROR);
        notification.notify(project);
    }

    /**
     * Adds the actions in the given order; a null array is skipped, and an empty one adds nothing.
     */
    public static void notify(NotificationType type, String title, String content, Project project, AnAction... actions) {
        Notification notification = new Notification(DefaultConstants.NAME,
                title, content, type);

        if (actions != null) {
            for (AnAction action : actions) {
                notification.addAction(action);
            }
        }
        notification.notify(project);
    }

    /**
     * The login action is built from the stored server URL, language and version as they are at
     * the moment the error is shown.
     */
    public static void tokenError(Project project, ApiPostStorage instance) {
        notify(NotificationType.ERROR,
                Bundle.getString("base.SessionExpired"),
                Bundle.getString("base.TokenErrorContent"),
                project,
                new LoginAction(instance.getRemoteUrl(), instance.getLanguage(),
                        Bundle.getString("base.SignInAgain"), instance.getVersion()),
                new LoginOutAction());
    }

}
