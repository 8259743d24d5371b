/*
 * Shows a login dialog with tabs for email login, a pasted token and, unless the version maps to
 * ClientVersionEnum.PRIVATIZATION, a browser login. For the email and token tabs, doOKAction
 * resolves a token and hands it to setUserInfo, which fetches the user, stores token and user in
 * ApiPostStorage and publishes LoginTopic. The browser tab closes this dialog, requests a login
 * URL, opens it and polls a check endpoint on one daemon thread while a LoginWaitDialog is shown.
 * closeLoginWaitDialogOnEdt ends that wait and announces success. doOKAction and setUserInfo pick
 * their path by tab index, so the tab order in createCenterPanel matters.
 */
package cn.obdara.configurable.component.dialog;

import cn.obdara.common.topic.LoginTopic;
import cn.obdara.configurable.component.EmailLoginFrom;
import cn.obdara.deprecated.upload.Result;
import cn.obdara.entity.ApiTokenResponse;
import cn.obdara.entity.LoginCheckResponse;
import cn.obdara.entity.PreLoginResponse;
import cn.obdara.entity.enums.ClientVersionEnum;
import cn.obdara.entity.enums.LanguageEnum;
import cn.obdara.entity.storage.ApiPostStorage;
import cn.obdara.utils.Actions;
import cn.obdara.utils.NotificationUtils;
import cn.obdara.utils.data.Bundle;
import cn.hutool.core.util.StrUtil;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBTabbedPane;
import com.intellij.util.ui.FormBuilder;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import lombok.extern.slf4j.Slf4j;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Slf4j
public class LoginDialog extends DialogWrapper {

    private final String remoteUrl;
    private final String version;
    private final Project project;
    private final LanguageEnum languageEnum;
    /**
     * Tab order is set in createCenterPanel and read by index in doOKAction and setUserInfo: 0 is
     * email, 1 is token, 2 is web.
     */
    private final JTabbedPane tabbedPane = new JBTabbedPane();
    private final EmailLoginFrom emailLoginFrom;
    /**
     * token
     */
    private final JTextField tokenTextField = new JTextField();
    /**
     * Shows errors for the token tab only; setUserInfo sends errors from other tabs to the email
     * form instead.
     */
    private final JLabel errorLabel = new JLabel();

    public LoginDialog(String remoteUrl, Project p, LanguageEnum languageEnum, String version) {
        super(true);
        this.setTitle(Bundle.getString("base.login"));


        this.remoteUrl = remoteUrl;
        this.version = version;

        this.project = p;
        this.languageEnum = languageEnum;
        // Built before init() because init() builds the dialog contents through createCenterPanel,
        // which adds this form's panel as the first tab.
        emailLoginFrom = new EmailLoginFrom(remoteUrl, p, languageEnum, version);



        init();
    }

    @Override
    protected void init() {
        super.init();
    }

    /**
     * 在 EDT 上关闭非模态登录等待窗，并可选地发布登录成功事件（仅发布一次）。
     */
    private void closeLoginWaitDialogOnEdt(@NotNull LoginWaitDialog dialog, boolean publishLoginTopic) {
        // Shared by both postings of r below, so the topic fires at most once per call even though
        // r runs twice.
        AtomicBoolean loginTopicFired = new AtomicBoolean(false);
        Runnable r = () -> {
            // The second run of r finds the dialog already disposed and skips cancelling it again.
            if (!dialog.isDisposed()) {
                dialog.doCancelAction();
            }
            if (publishLoginTopic && loginTopicFired.compareAndSet(false, true)) {
                project.getMessageBus().syncPublisher(LoginTopic.TOPIC).action();
            }
        };

        // 在 EDT 上执行（ModalityState.any），SwingUtilities 作补充
        Application application = ApplicationManager.getApplication();
        // ModalityState.any lets the close run even while a modal dialog is open; the extra
        // SwingUtilities posting runs r a second time, which the guards inside r absorb.
        application.invokeLater(r, ModalityState.any());
        SwingUtilities.invokeLater(r);
    }


    @Nullable
    @Override
    protected JComponent createCenterPanel() {

        tabbedPane.addTab(Bundle.getString("base.emailLogin"), emailLoginFrom.getPanel());

        tabbedPane.addTab(Bundle.getString("base.tokenLogin"), this.createTokenPanel());

        ClientVersionEnum clientVersion = ClientVersionEnum.getByName(version);

        // The web tab exists only in this case, so index 2 can only reach doOKAction when it was
        // added.
        if (clientVersion != ClientVersionEnum.PRIVATIZATION) tabbedPane.addTab(Bundle.getString("base.WebEndLogin"), this.createButtonPanel());


        return tabbedPane;
    }

    private JComponent createButtonPanel() {
        JPanel webPanel = new JPanel(new BorderLayout());
        JButton jButton = new JButton(Bundle.getString("base.ClickToJumpToTheWebPageAndLogIn"));
        webPanel.add(jButton, BorderLayout.NORTH);
        jButton.addActionListener(e -> {

            // Closes this dialog before the web flow starts; the remaining steps use only fields
            // captured from it.
            doCancelAction();

            // Runs on the EDT, so any close posted by an early poll is queued behind this runnable
            // and runs only after show() below returns.
            SwingUtilities.invokeLater(() -> {
                Result<PreLoginResponse> result = Actions.preLogin(remoteUrl, languageEnum.getHeader());
                if (!result.isOk()) {
                    NotificationUtils.notifyError(result.getMsg(), project);
                    return;
                }

                PreLoginResponse preLoginResponse = result.getData();

                try {
                    // If the browser cannot be opened or the URL is malformed, the flow ends with
                    // an error notice and no wait dialog and no polling.
                    Desktop.getDesktop().browse(new URI(preLoginResponse.getLoginUrl()));
                } catch (IOException | URISyntaxException ex) {
                    NotificationUtils.notifyError(ex.getMessage(), project);
                    return;
                }

                // 轮询在子线程执行，关闭等待窗需回到 EDT
                ScheduledExecutorService executorService =
                    Executors.newScheduledThreadPool(1, r -> {
                        Thread t = new Thread(r, "Apipost-WebLogin-Check");
                        t.setDaemon(true);
                        return t;
                    });
                // The one-element array lets the poll lambda reach the future, which is stored
                // only after scheduleAtFixedRate returns; a poll that runs before then sees null.
                final ScheduledFuture<?>[] pollHandle = new ScheduledFuture<?>[1];
                // cancel(false) lets a running poll finish instead of interrupting it; shutdown
                // then ends the executor so its thread can exit. Every exit path of the poll calls
                // this.
                final Runnable stopPollingQuietly = () -> {
                    ScheduledFuture<?> f = pollHandle[0];
                    if (f != null) {
                        f.cancel(false);
                    }
                    executorService.shutdown();
                };
                final LoginWaitDialog loginWaitDialog = new LoginWaitDialog(project);
                final long startTime = System.currentTimeMillis();
                // The deadline is 10 × 60 × 1000 = 600000 ms after start; at one poll every 2 s
                // that allows about 300 checks.
                final long endTime = startTime + 10 * 60 * 1000;
                // The first poll runs at once (delay 0), then every 2 seconds; fixed-rate runs
                // never overlap, so a slow poll delays the next one.
                pollHandle[0] = executorService.scheduleAtFixedRate(
                    () -> {
                        try {
                            Result<LoginCheckResponse> loginCheckResult = Actions.loginCheck(remoteUrl.concat(preLoginResponse.getLoginCheckUrl()), languageEnum.getHeader());
                            // This check comes before the disposed check, so a token error stops
                            // the flow and notifies even if the user already cancelled the wait
                            // dialog.
                            if (loginCheckResult.tokenError()) {
                                NotificationUtils.tokenError(project, ApiPostStorage.getInstance());
                                stopPollingQuietly.run();
                                closeLoginWaitDialogOnEdt(loginWaitDialog, false);
                                return;
                            }
                            // 等待窗已关闭（如用户取消）时停止轮询
                            if (loginWaitDialog.isDisposed()) {
                                stopPollingQuietly.run();
                                return;
                            }
                            if (!loginCheckResult.isOk()) {
                                NotificationUtils.notifyError(loginCheckResult.getMsg(), project);
                                stopPollingQuietly.run();
                                closeLoginWaitDialogOnEdt(loginWaitDialog, false);
                                return;
                            }
                            String token = loginCheckResult.getData().getToken();
                            // A null or empty token means the browser login is not done yet: keep
                            // polling until the deadline, then stop and close the wait dialog
                            // without a notice.
                            if (!StrUtil.isNotEmpty(token)) {
                                if (System.currentTimeMillis() >= endTime) {
                                    stopPollingQuietly.run();
                                    closeLoginWaitDialogOnEdt(loginWaitDialog, false);
                                }
                                return;
                            }

                            // Exchanges the check token for the API token that the user-info call
                            // and later requests use.
                            Result<ApiTokenResponse> apiTokenResult = Actions.getApiToken(remoteUrl, languageEnum.getHeader(), token);
                            if (apiTokenResult.tokenError()) {
                                NotificationUtils.tokenError(project, ApiPostStorage.getInstance());
                                stopPollingQuietly.run();
                                closeLoginWaitDialogOnEdt(loginWaitDialog, false);
                                return;
                            }

                            if (!apiTokenResult.isOk()) {
                                NotificationUtils.notifyError(apiTokenResult.getMsg(), project);
                                stopPollingQuietly.run();
                                closeLoginWaitDialogOnEdt(loginWaitDialog, false);
                                return;
                            }

                            String apiToken = apiTokenResult.getData().getApiToken();

                            // Fetched before anything is stored, so a failure here leaves
                            // ApiPostStorage unchanged.
                            Result<ApiPostStorage.User> userResult = Actions.getUserInfo(remoteUrl, languageEnum.getHeader(), apiToken);
                            if (userResult.tokenError()) {
                                NotificationUtils.tokenError(project, ApiPostStorage.getInstance());
                                stopPollingQuietly.run();
                                closeLoginWaitDialogOnEdt(loginWaitDialog, false);
                                return;
                            }

                            if (!userResult.isOk()) {
                                NotificationUtils.notifyError(userResult.getMsg(), project);
                                stopPollingQuietly.run();
                                closeLoginWaitDialogOnEdt(loginWaitDialog, false);
                                return;
                            }

                            ApiPostStorage instance = ApiPostStorage.getInstance();
                            instance.setToken(apiToken);
                            instance.setUser(userResult.getData());

                            stopPollingQuietly.run();
                            // Only this full-success path publishes LoginTopic.
                            closeLoginWaitDialogOnEdt(loginWaitDialog, true);
                        } catch (Throwable t) {
                            log.warn("Apipost web login polling error", t);
                            stopPollingQuietly.run();
                            closeLoginWaitDialogOnEdt(loginWaitDialog, false);
                        }
                    },
                    0, 2, TimeUnit.SECONDS);

                // LoginWaitDialog is non-modal, so show returns and the EDT stays free for the
                // close posted by the poller.
                loginWaitDialog.show();
            });

        });
        return webPanel;
    }

    private JComponent createTokenPanel() {
        FormBuilder main = FormBuilder.createFormBuilder();

        main.addComponent(new JLabel("Token"));

        main.addComponent(tokenTextField);

        // Starts empty and stays invisible until doOKAction or setUserInfo sets a message.
        errorLabel.setForeground(JBColor.RED);
        main.addComponent(errorLabel);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(main.getPanel(), BorderLayout.NORTH);

        return panel;
    }


    @Override
    protected void doOKAction() {
        // The index decides where the token comes from: 0 the email form, 1 the text field, 2 (web
        // tab) leaves it null.
        int selectedIndex = tabbedPane.getSelectedIndex();

        String token = null;
        if (selectedIndex == 0) {
            token = this.emailLoginFrom.doLogin();
            // An empty result keeps the dialog open; no message is set here.
            if (StrUtil.isEmpty(token)) {
                return;
            }
        }

        if (selectedIndex == 1) {
            // Trimmed, so a field of only spaces counts as empty, and "  abc " is sent as "abc".
            token = tokenTextField.getText().trim();
            if (StrUtil.isEmpty(token)) {
                errorLabel.setText(Bundle.getString("base.TheTokenCannotBeEmpty"));


                return;
            }
        }

        // A null token happens only on the web tab, where OK just closes the dialog without
        // logging in.
        if (token != null) this.setUserInfo(token, selectedIndex);
        else super.doOKAction();
    }

    private void setUserInfo(String token, int selectedIndex) {
        // Runs synchronously on the caller's thread, so the dialog stays open until the request
        // returns.
        Result<ApiPostStorage.User> userInfo = Actions.getUserInfo(this.remoteUrl, this.languageEnum.getHeader(), token);
        if (userInfo.isOk()) {

            ApiPostStorage instance = ApiPostStorage.getInstance();

            instance.setUser(userInfo.getData());
            instance.setToken(token);

            // Closing and publishing are deferred to the EDT; the dialog closes before LoginTopic
            // listeners run.
            SwingUtilities.invokeLater(() -> {
                LoginDialog.super.doOKAction();
                this.project.getMessageBus().syncPublisher(LoginTopic.TOPIC).action();
            });
        }else{
            // The error goes to the tab that supplied the token: index 1 to the token label, any
            // other index to the email form.
            if (selectedIndex == 1) {
                this.errorLabel.setText(userInfo.getMsg());
            }else{
                this.emailLoginFrom.setError(userInfo.getMsg());

            }
        }
    }



}
