/*
 * Runs a cloud server on a free port, signs in, and drives the Manual APIs window through a push,
 * a pull and two conflict resolutions. After each step it checks the cloud list over HTTP and the
 * local CustomApiStorage. Helpers below push through the dialog's project popup, resolve a
 * conflict with a chosen ConflictTypeEnum, change an API in the cloud by a direct upload, and read
 * tree rows, stored APIs, notices and cloud lists. The steps share one tree, one storage and one
 * server, so each relies on the state the previous step left.
 */
package cn.obdara.window.manual;

import cn.obdara.common.component.tree.BaseNode;
import cn.obdara.entity.enums.ConflictTypeEnum;
import cn.obdara.entity.storage.ApiPostStorage;
import cn.obdara.entity.storage.CustomApiStorage;
import cn.obdara.entity.v8.V8Api;
import cn.obdara.window.WindowFactory;
import cn.obdara.window.component.panel.EnvPanel;
import cn.obdara.window.manual.action.PullAction;
import cn.hutool.http.HttpRequest;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.intellij.notification.Notification;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.Project;

import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Ide;
import standin.cloud.CloudServer;

import static cn.obdara.UiTestSupport.answer;
import static cn.obdara.UiTestSupport.await;
import static cn.obdara.UiTestSupport.clickRow;
import static cn.obdara.UiTestSupport.dialog;
import static cn.obdara.UiTestSupport.edt;
import static cn.obdara.UiTestSupport.find;
import static cn.obdara.UiTestSupport.later;
import static cn.obdara.UiTestSupport.onEdt;
import static cn.obdara.UiTestSupport.openDemo;
import static cn.obdara.UiTestSupport.press;
import static cn.obdara.UiTestSupport.pressLater;
import static cn.obdara.UiTestSupport.refreshed;
import static cn.obdara.UiTestSupport.showInFrame;
import static cn.obdara.UiTestSupport.showing;
import static cn.obdara.UiTestSupport.signIn;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** Local APIs are pushed to a team project, pulled into Manual APIs, and cloud changes raise the conflict dialog from either side. */
class CloudSyncTest {

    @Test
    void pushPullAndResolveConflicts(@TempDir Path config) throws Exception {
        // Port 0 lets the system pick a free port, and the helpers read the actual address back
        // through getBaseUrl().
        CloudServer cloud = new CloudServer(0).start();
        try {
            Project project = openDemo(config);
            String token = signIn(cloud, "carol@example.com");
            CustomApiStorage local = CustomApiStorage.getInstance();
            // Project id 0 is also the value the finally block restores, so the run starts and
            // ends on it.
            local.setProjectId("0");

            // a local folder with an API, pushed to the team project chosen in the popup
            CustomWindow window = onEdt(() -> WindowFactory.getCustomToolWindow(project, true));
            showInFrame(window);
            // The tree is ready once its root text begins with All APIs, and the later steps need
            // its rows.
            await(() -> window.getTreePanel().getTreeRoot().toString().startsWith("All APIs"));
            // The nanoTime suffix gives each run a folder name of its own.
            String folder = "sync-" + System.nanoTime();
            pressLater(window, "New Folder");
            answer("New Folder", folder);
            JTree tree = find(window.getTreePanel(), JTree.class, t -> true);
            menu(tree, folder, "New API");
            answer("New API", "ping");
            V8Api ping = await(() -> named(local, "ping"));
            menu(tree, folder, "Upload APIs");
            pushToDefaultProject();
            await(() -> last("Push succeeded"));
            String projectId = cloudProjectId(cloud, token);
            // The cloud lists the folder before its API, and both come from a single push.
            assertEquals(List.of(folder, "ping"), cloudItems(cloud, token, projectId).stream().map(i -> i.getStr("name")).toList());
            // The first push records version 1 for ping under the cloud project's id.
            assertEquals(1, ping.getVersionMap().get(projectId));

            // the cloud copy changes; a local push finds the conflict through the version kept for that project
            changeInCloud(cloud, token, projectId, ping, "/cloud0");
            menu(tree, folder, "Upload APIs");
            pushToDefaultProject();
            // Cancel in the conflict dialog stops the push, which the cancelled notice then
            // confirms.
            press(dialog("Resolve Conflicts with the Cloud"), "Cancel");
            await(() -> last("Push cancelled"));

            // the team project is chosen for Manual APIs and pulled from the empty-project notice
            EnvPanel chooser = find(window, EnvPanel.class, p -> true);
            // The click is dispatched without waiting, because the next line finds the modal
            // team-project chooser that it opens.
            later(() -> chooser.dispatchEvent(new MouseEvent(chooser, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
            JDialog choose = dialog("Team project");
            JTree teams = find(choose, JTree.class, t -> true);
            // rowOf counts only visible rows, so Default project must be showing in the chooser
            // tree to be selected.
            edt(() -> teams.setSelectionRow(rowOf(teams, "Default project")));
            // the chooser's OK and the pull each refresh the tree in the background; the next step waits for it
            refreshed(tree, () -> press(choose, "OK"));
            // The notice's first action is the pull it offers. It runs with an event whose data
            // context answers only the project key.
            Notification empty = await(() -> last("The project has no APIs yet. Pull them from the cloud or create one."));
            refreshed(tree, () -> perform(empty.getActions().get(0), project));
            await(() -> last("Pull succeeded"));
            V8Api pulled = named(local, "ping");
            assertEquals(projectId, local.getProjectId());
            assertEquals(ping.getTargetId(), pulled.getTargetId());
            // The pulled copy keeps the pushed API's target id and carries version 2. That is one
            // more than the first push recorded, after the cloud-side change to /cloud0.
            assertEquals(2, pulled.getVersion());

            // the chooser confirmed without a choice keeps the project; a pull of a project the cloud
            // does not know names the failed list once
            later(() -> chooser.dispatchEvent(new MouseEvent(chooser, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
            refreshed(tree, () -> press(dialog("Team project"), "OK"));
            assertEquals(projectId, local.getProjectId());
            // The id is set directly in storage so the pull asks for an unknown project. It is
            // restored after the failure notice, so later steps pull from the real project again.
            local.setProjectId("gone");
            perform(new PullAction(), project);
            await(() -> last("Pull failed: Failed to get the API list: Unknown project: gone"));
            local.setProjectId(projectId);
            // Each poll expands the tree again, so rowOf can see the ping row once the pulled
            // folder's children are loaded.
            await(() -> {
                window.getTreePanel().expandAll();
                return rowOf(tree, "/cloud0  ping") >= 0;
            });

            // the cloud copy changes again; pushing the folder from the cloud project raises the conflict
            // dialog, and keeping the cloud copy still pushes the folder's new API
            changeInCloud(cloud, token, projectId, pulled, "/cloud");
            menu(tree, folder, "New API");
            answer("New API", "pong");
            await(() -> named(local, "pong"));
            menu(tree, folder, "Upload APIs");
            press(dialog("Push to the Cloud"), "OK");
            // Keeping the cloud copy leaves ping at /cloud with version 2, while pong, which
            // exists only locally, still reaches the cloud under its own target id.
            resolve(ConflictTypeEnum.CLOUD);
            assertEquals("/cloud", cloudItem(cloud, token, projectId, "ping").getStr("url"));
            assertEquals(named(local, "pong").getTargetId(), cloudItem(cloud, token, projectId, "pong").getStr("target_id"));
            assertEquals(2, named(local, "ping").getVersion());

            // an edit pushed from the request area, keeping the local copy, replaces the cloud copy
            await(() -> {
                window.getTreePanel().expandAll();
                return rowOf(tree, "/cloud0  ping") >= 0;
            });
            // A left click on the ping row selects it, and the request area's URL is then edited
            // and pushed.
            clickRow(tree, "ping", false);
            edt(() -> ((CustomRequestArea) window.getRequestArea()).getUrlField().setText("/local"));
            pressLater(window.getRequestArea().getTotalPanel(), "Push");
            press(dialog("Push to the Cloud"), "OK");
            // Keeping the local copy writes /local to the cloud, and the local version is then
            // expected to equal the version the cloud reports.
            resolve(ConflictTypeEnum.LOCAL);
            JSONObject cloudPing = cloudItem(cloud, token, projectId, "ping");
            assertEquals("/local", cloudPing.getStr("url"));
            assertEquals(cloudPing.getInt("version"), named(local, "ping").getVersion());
        } finally {
            // These run even when a step fails, so the stored token and project id do not carry
            // over past this test.
            ApiPostStorage.getInstance().setToken("");
            CustomApiStorage.getInstance().setProjectId("0");
            cloud.stop();
        }
    }

    /** Chooses carol's default project in the push dialog and presses OK. */
    private static void pushToDefaultProject() throws Exception {
        JDialog push = dialog("Push to the Cloud");
        EnvPanel target = find(push, EnvPanel.class, p -> true);
        // A click on the panel inside the push dialog opens a popup of teams. The project item
        // sits in the team's submenu, so it is searched for in that submenu's popup.
        edt(() -> target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
        JMenu team = showing(JMenu.class, m -> "carol's team".equals(m.getText()));
        edt(find(team.getPopupMenu(), JMenuItem.class, i -> "Default project".equals(i.getText()))::doClick);
        press(push, "OK");
    }

    /** Chooses how the conflict is resolved and waits for the push to succeed. */
    private static void resolve(ConflictTypeEnum choice) throws Exception {
        JDialog conflict = dialog("Resolve Conflicts with the Cloud");
        edt(() -> find(conflict, JComboBox.class, c -> true).setSelectedItem(choice));
        // The count is taken before OK, so the wait accepts only a notice added after the conflict
        // is resolved, not the earlier Push succeeded.
        int before = Ide.getNotifications().size();
        press(conflict, "OK");
        await(() -> Ide.getNotifications().size() > before && last("Push succeeded") != null);
    }

    /** Someone else changes the API's URL in the cloud. */
    private static void changeInCloud(CloudServer cloud, String token, String projectId, V8Api api, String url) {
        // The upload carries the local API's target and parent ids, so it addresses the same item
        // as the local copy.
        JSONObject changed = new JSONObject().set("target_id", api.getTargetId()).set("parent_id", api.getParentId())
                .set("target_type", "api").set("name", "ping").set("method", "GET").set("url", url);
        // The request goes to the server directly with the signed-in token, bypassing the plugin.
        HttpRequest.post(cloud.getBaseUrl() + "/plugin/api/v1/upload").header("Apipost-Token", token)
                .body(new JSONObject().set("project_id", projectId).set("apis", new JSONArray().put(changed)).toString()).execute();
    }

    /** Right-clicks the row and chooses the menu item. */
    private static void menu(JTree tree, String row, String item) throws Exception {
        clickRow(tree, row, true);
        // The item is clicked without waiting, because it may open an input dialog that the caller
        // answers.
        later(showing(JMenuItem.class, i -> item.equals(i.getText()))::doClick);
    }

    /**
     * Returns the first visible row whose node fragment equals the text, or -1 if there is none.
     * getRowCount covers only expanded rows, so collapsed children are never matched.
     */
    private static int rowOf(JTree tree, String text) {
        for (int row = 0; row < tree.getRowCount(); row++) {
            if (text.equals(((BaseNode<?>) tree.getPathForRow(row).getLastPathComponent()).getFragment())) {
                return row;
            }
        }
        return -1;
    }

    /**
     * Returns the first stored API with that exact name, or null when none is stored yet.
     */
    private static V8Api named(CustomApiStorage local, String name) {
        return local.getV8DataByProjectId().stream().filter(api -> name.equals(api.getName())).findFirst().orElse(null);
    }

    /** The latest notice, if its title or text is the given one. */
    private static Notification last(String text) {
        // Only the newest notice is compared, so a match further back in the list yields null.
        List<Notification> all = Ide.getNotifications();
        Notification n = all.isEmpty() ? null : all.get(all.size() - 1);
        return n != null && (text.equals(n.getTitle()) || text.equals(n.getContent())) ? n : null;
    }

    /**
     * Runs the action directly with an event whose data context answers only the project key.
     */
    private static void perform(AnAction action, Project project) {
        action.actionPerformed(AnActionEvent.createFromDataContext("Notification", null,
                id -> CommonDataKeys.PROJECT.getName().equals(id) ? project : null));
    }

    private static String cloudProjectId(CloudServer cloud, String token) {
        // The id comes from the first project of the first team in the team tree list.
        return JSONUtil.parseObj(HttpRequest.get(cloud.getBaseUrl() + "/plugin/project/v1/tp_tree_list").header("Apipost-Token", token)
                .execute().body()).getByPath("data[0].project[0].project_id", String.class);
    }

    private static JSONObject cloudItem(CloudServer cloud, String token, String projectId, String name) {
        // orElseThrow raises NoSuchElementException when no cloud item has that name.
        return cloudItems(cloud, token, projectId).stream().filter(i -> name.equals(i.getStr("name"))).findFirst().orElseThrow();
    }

    private static List<JSONObject> cloudItems(CloudServer cloud, String token, String projectId) {
        // Parses data.list of the list response into JSON objects, in the order the server sends
        // them.
        return JSONUtil.parseObj(HttpRequest.get(cloud.getBaseUrl() + "/plugin/api/v1/list?project_id=" + projectId).header("Apipost-Token", token)
                .execute().body()).getJSONObject("data").getJSONArray("list").toList(JSONObject.class);
    }
}
