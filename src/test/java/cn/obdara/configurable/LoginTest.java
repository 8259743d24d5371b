/*
 * Drives one sign-in lifecycle against a local CloudServer started with port 0. Before any step,
 * ApiPostStorage is pointed at that server's base URL in PRIVATIZATION mode with an empty token
 * and user. The steps run in a fixed order because each relies on the token or dialog the step
 * before it left behind: email sign-in, sign-out, a wrong password, token sign-in, and then an
 * expired session that a pull reports and its notification repairs. The finally block resets the
 * shared project id and stops the server even when an assertion fails.
 */
package cn.obdara.configurable;

import cn.obdara.entity.enums.ClientVersionEnum;
import cn.obdara.entity.enums.LanguageEnum;
import cn.obdara.entity.storage.ApiPostStorage;
import cn.obdara.entity.storage.CustomApiStorage;
import cn.obdara.window.manual.action.PullAction;
import cn.hutool.core.util.ReUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.intellij.notification.Notification;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;

import java.nio.file.Path;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Ide;
import standin.cloud.CloudServer;

import static cn.obdara.UiTestSupport.await;
import static cn.obdara.UiTestSupport.dialog;
import static cn.obdara.UiTestSupport.edt;
import static cn.obdara.UiTestSupport.find;
import static cn.obdara.UiTestSupport.later;
import static cn.obdara.UiTestSupport.openDemo;
import static cn.obdara.UiTestSupport.press;
import static cn.obdara.UiTestSupport.pressLater;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** Email and token sign-in through the settings page, sign-out, and the session-expired notice. */
class LoginTest {

    @Test
    void signInSignOutAndExpiredSession(@TempDir Path config) throws Exception {
        CloudServer cloud = new CloudServer(0).start();
        try {
            Project project = openDemo(config);
            ApiPostStorage storage = ApiPostStorage.getInstance();
            // Clearing the token and user makes the page open signed out, so Sign in is the button
            // it offers; the remote URL must be set first so every request goes to this server.
            storage.setVersion(ClientVersionEnum.PRIVATIZATION.getName());
            storage.setRemoteUrl(cloud.getBaseUrl());
            storage.setToken("");
            storage.setUser(new ApiPostStorage.User());

            // email sign-in registers the account; the page then shows it signed in
            later(() -> ShowSettingsUtil.getInstance().showSettingsDialog(project, AuthenticationSetting.class));
            JDialog settings = dialog("Settings: Authentication");
            signInByEmail(settings, "ann@example.com", "secret");
            await(() -> find(settings, JLabel.class, l -> String.valueOf(l.getText()).contains("ann  (Logged in)")));
            // The token from this sign-in is kept so the server can be asked about it after
            // sign-out.
            String token = storage.getToken();

            // sign-out ends the session on the server too
            press(settings, "Sign out");
            assertEquals("", storage.getToken());
            // user_info answers code 401 for the old token, which shows the session ended on the
            // server and not only in local storage.
            assertEquals(401, userInfo(cloud, token).getInt("code"));

            // a wrong password is shown in the dialog, which stays open
            JDialog login = signInByEmail(settings, "ann@example.com", "wrong");
            await(() -> find(login, JLabel.class, l -> "Wrong email or password".equals(l.getText())));

            // token sign-in with the API token the server's sign-in page shows; the language chosen on the page stays chosen
            String page = HttpRequest.post(cloud.getBaseUrl() + "/plugin/login/v1/web_login")
                    .form("email", "ann@example.com").form("password", "secret").execute().body();
            // Group 1 of the pattern is the 32 lowercase hex digits inside the first code element
            // of the web page, without the tags.
            String apiToken = ReUtil.get("<code>([0-9a-f]{32})</code>", page, 1);
            // Index 1 of the tabbed pane is the token tab; after the switch, only that tab's text
            // field is showing, which is how the field is picked.
            edt(() -> find(login, JTabbedPane.class, t -> true).setSelectedIndex(1));
            edt(() -> find(login, JTextField.class, f -> f.isShowing()).setText(apiToken));
            // The language combo is told apart by its first item being a LanguageEnum; it is
            // changed while the sign-in dialog is open, so the check further down proves that
            // finishing sign-in does not reset it.
            JComboBox<?> language = find(settings, JComboBox.class, c -> c.getItemAt(0) instanceof LanguageEnum);
            edt(() -> language.setSelectedItem(LanguageEnum.ZH_CN));
            press(login, "OK");
            await(() -> !login.isShowing());
            assertEquals(apiToken, storage.getToken());
            assertEquals("ann", storage.getUser().getNickName());
            await(() -> find(settings, JLabel.class, l -> String.valueOf(l.getText()).contains("ann  (Logged in)")));
            assertEquals(LanguageEnum.ZH_CN, language.getSelectedItem());
            press(settings, "Cancel");
            // Cancel does not store the language, so EN_US is set directly and the shared storage
            // does not keep ZH_CN after this test.
            storage.setLanguage(LanguageEnum.EN_US);

            // the session expires: pulling the chosen cloud project shows the notice, whose actions sign in again and sign out
            CustomApiStorage.getInstance().setProjectId(JSONUtil.parseObj(HttpRequest.get(cloud.getBaseUrl() + "/plugin/project/v1/tp_tree_list")
                    .header("Apipost-Token", apiToken).execute().body()).getByPath("data[0].project[0].project_id", String.class));
            // The server drops the session here while the plugin still holds the token, which is
            // what makes the pull fail.
            expire(cloud, apiToken);
            perform(new PullAction(), project, null);
            // await keeps polling last until the newest notification has this title, and then
            // returns it.
            Notification expired = await(() -> last("Session expired"));
            assertEquals(List.of("Sign in again", "Sign out"), expired.getActions().stream()
                    .map(a -> a.getTemplatePresentation().getText()).toList());
            // The first action opens the modal sign-in dialog, so it runs through later;
            // signInByEmail with null then fills that dialog without pressing Sign in on a
            // settings page.
            later(() -> perform(expired.getActions().get(0), project, expired));
            signInByEmail(null, "ann@example.com", "secret");
            // A successful sign-in shows up as a token that is not empty and differs from the
            // expired one.
            await(() -> !storage.getToken().isEmpty() && !storage.getToken().equals(apiToken));
            String again = storage.getToken();
            assertEquals("ann", userInfo(cloud, again).getJSONObject("data").getStr("nick_name"));
            // Sign out opens no dialog, so it runs on this thread and its result is checked at
            // once.
            perform(expired.getActions().get(1), project, expired);
            assertEquals("", storage.getToken());
            assertEquals(401, userInfo(cloud, again).getInt("code"));
        } finally {
            // The project id is application-wide, so it is set back to 0 even when an assertion
            // fails.
            CustomApiStorage.getInstance().setProjectId("0");
            cloud.stop();
        }
    }

    /** Opens the sign-in dialog (from the settings page if given) and signs in on its email tab. */
    private static JDialog signInByEmail(JDialog settings, String email, String password) throws Exception {
        // With a settings page, Sign in is pressed through pressLater because it opens a modal
        // dialog; with null, the caller has already made the dialog appear.
        if (settings != null) {
            pressLater(settings, "Sign in");
        }
        JDialog login = dialog("Sign in");
        edt(() -> {
            // JPasswordField extends JTextField, so the email field has to be the text field that
            // is not a password field.
            find(login, JTextField.class, f -> !(f instanceof JPasswordField)).setText(email);
            find(login, JPasswordField.class, f -> true).setText(password);
        });
        // The dialog is returned without waiting, so each caller chooses what to await: the dialog
        // closing, an error label or a new token.
        press(login, "OK");
        return login;
    }

    /**
     * Returns the newest collected notification only if it has the given title. An empty list or a
     * different title gives null, which lets await keep polling.
     */
    private static Notification last(String title) {
        List<Notification> all = Ide.getNotifications();
        Notification n = all.isEmpty() ? null : all.get(all.size() - 1);
        return n != null && title.equals(n.getTitle()) ? n : null;
    }

    /**
     * Runs the action with a data context that answers only the project and notification keys and
     * returns null for any other key; the presentation is a clone of the action's template.
     */
    private static void perform(AnAction action, Project project, Notification notification) {
        action.actionPerformed(AnActionEvent.createFromDataContext("test", action.getTemplatePresentation().clone(),
                id -> CommonDataKeys.PROJECT.getName().equals(id) ? project
                        : Notification.KEY.getName().equals(id) ? notification : null));
    }

    /**
     * The response carries a code, 401 once the session has ended, and on success a data object
     * with nick_name.
     */
    private static JSONObject userInfo(CloudServer cloud, String token) {
        return JSONUtil.parseObj(HttpRequest.get(cloud.getBaseUrl() + "/plugin/user/v1/user_info")
                .header("Apipost-Token", token).execute().body());
    }

    /**
     * Ends the token's session on the server only; the response is ignored.
     */
    private static void expire(CloudServer cloud, String token) {
        HttpRequest.get(cloud.getBaseUrl() + "/plugin/login/v1/logout").header("Apipost-Token", token).execute();
    }
}
