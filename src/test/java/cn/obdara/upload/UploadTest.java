/*
 * Signs in as bob against a local CloudServer and uploads the demo APIs to one cloud project from
 * four places in turn: the editor action, the project view, the tool window tree's menu and the
 * request area's Upload button. Every upload goes through upload, which runs the trigger, picks
 * Default project in the target dialog and waits for the Upload Result notice. Afterwards the
 * cloud's list, server and page endpoints are read back. They must show that repeated uploads
 * updated entries instead of adding copies, and that module folders, servers, schema references
 * and the added environment all arrived.
 */
package cn.obdara.upload;

import cn.obdara.UiTestSupport.Step;
import cn.obdara.common.component.tree.BaseNode;
import cn.obdara.entity.storage.ApiPostStorage;
import cn.obdara.entity.storage.ProjectStorage;
import cn.obdara.window.auto.Window;
import cn.hutool.core.util.ReUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.intellij.notification.Notification;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.EditorImpl;
import standin.Ide;
import standin.cloud.CloudServer;
import standin.psi.JavaProjectModel;

import static cn.obdara.UiTestSupport.autoWindow;
import static cn.obdara.UiTestSupport.await;
import static cn.obdara.UiTestSupport.chooseApi;
import static cn.obdara.UiTestSupport.clickRow;
import static cn.obdara.UiTestSupport.dialog;
import static cn.obdara.UiTestSupport.edt;
import static cn.obdara.UiTestSupport.find;
import static cn.obdara.UiTestSupport.later;
import static cn.obdara.UiTestSupport.openDemo;
import static cn.obdara.UiTestSupport.press;
import static cn.obdara.UiTestSupport.pressLater;
import static cn.obdara.UiTestSupport.showInFrame;
import static cn.obdara.UiTestSupport.showing;
import static cn.obdara.UiTestSupport.signIn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Uploads from the editor, the project view, the tree and the request area reach the chosen cloud project. */
class UploadTest {

    @Test
    void uploadsReachTheCloudProjectAndUpdateIt(@TempDir Path config) throws Exception {
        CloudServer cloud = new CloudServer(0).start();
        try {
            Project project = openDemo(config);
            String token = signIn(cloud, "bob@example.com");
            // an environment added on the Upload management page, its URLs from the modules' properties
            Window window = autoWindow(project);
            pressLater(window, "Upload Management");
            JDialog settings = dialog("Settings: Upload Management");
            // The environments table has a column per module server, and the one whose column 1 is
            // Idea_user-service is taken.
            JTable envs = find(settings, JTable.class, t -> "Idea_user-service".equals(t.getColumnName(1)));
            // Add sits beside the table's scroll pane, so it is looked up in the scroll pane's
            // parent.
            press(SwingUtilities.getAncestorOfClass(JScrollPane.class, envs).getParent(), "Add");
            // The new row 0 gets the name Local in column 0; the uc page checked at the end must
            // show this name with each module's URL.
            edt(() -> envs.setValueAt("Local", 0, 0));
            press(settings, "OK");

            // editor: caret in a method, then on the class name
            JavaProjectModel model = JavaProjectModel.getInstance(project);
            VirtualFile file = model.findVirtualFile(new File("stubs/demo/src/main/java/com/example/user/controller/UserController.java"));
            PsiFile psiFile = model.findPsiFile(file);
            AnAction action = ActionManager.getInstance().getAction("cn.obdara.upload.action.ApiPostUploadAction");
            // With the caret at "search(", the action uploads only that method, which the
            // "Uploaded 1 APIs" notice confirms.
            upload(() -> later(() -> perform(action, project, editor(project, psiFile, "search("), psiFile, null)));
            Notification done = Ide.getNotifications().get(Ide.getNotifications().size() - 1);
            assertEquals("Uploaded 1 APIs", done.getContent());
            assertEquals(List.of("Debug in the Cloud", "Share"), done.getActions().stream()
                    .map(a -> a.getTemplatePresentation().getText()).toList());
            // With the caret on the class name, the whole class is uploaded; the target dialog's
            // rows must name user-service exactly once, even though the module was uploaded
            // before.
            List<String> rows = upload(() -> later(() -> perform(action, project, editor(project, psiFile, "UserController extends"), psiFile, null)));
            assertEquals(1, Collections.frequency(rows, "user-service"), rows.toString());

            // project view: selected files
            VirtualFile roles = model.findVirtualFile(new File("stubs/demo/src/main/java/com/example/user/controller/RoleController.java"));
            // Only the files array is passed, with no editor or PSI file.
            upload(() -> later(() -> perform(action, project, null, null, new VirtualFile[]{roles})));

            // tool window tree: module, package, class and API nodes, then the request area
            showInFrame(window);
            JTree tree = find(window.getTreePanel(), JTree.class, t -> true);
            // Each node is clicked through clickRow, and its showing Upload APIs item is clicked
            // through later because the item opens the modal target dialog.
            for (String node : List.of("order-service", "com.example.user.controller", "OrderController", "/orders  Place an order")) {
                upload(() -> {
                    clickRow(tree, node, true);
                    later(showing(JMenuItem.class, i -> "Upload APIs".equals(i.getText()))::doClick);
                });
            }
            chooseApi(window, "/api/users/search");
            // The parameter table is found once it shows a row whose column 1 is name; the value
            // ann typed into column 2 must reach the cloud as the first query parameter's value.
            JTable params = showing(JTable.class, t -> t.getRowCount() > 0 && "name".equals(t.getValueAt(0, 1)));
            edt(() -> params.setValueAt("ann", 0, 2));
            // The request area's Upload button sends the edited API again, so its cloud version
            // must end above 1.
            upload(() -> later(find(window.getRequestArea().getTotalPanel(), AbstractButton.class, b -> "Upload".equals(b.getText()))::doClick));

            // the project holds each API once, updated by the later uploads, with its server, models and environment
            String projectId = ProjectStorage.getInstance(project).getProjectId();
            JSONArray items = JSONUtil.parseObj(HttpRequest.get(cloud.getBaseUrl() + "/plugin/api/v1/list?project_id=" + projectId)
                    .header("Apipost-Token", token).execute().body()).getJSONObject("data").getJSONArray("list");
            List<JSONObject> apis = items.stream().map(JSONObject.class::cast).filter(i -> "api".equals(i.getStr("target_type"))).toList();
            // The 11 API entries count each API once, however many uploads included it; folders
            // are filtered out by target_type.
            assertEquals(11, apis.size());
            Set<String> ids = items.stream().map(i -> ((JSONObject) i).getStr("target_id")).collect(Collectors.toSet());
            // Every API's parent_id must equal some listed item's target_id, so no API points at a
            // folder the cloud lacks.
            apis.forEach(a -> assertTrue(ids.contains(a.getStr("parent_id")), "parent before child: " + a));
            JSONObject search = apis.stream().filter(a -> a.getStr("url").equals("/api/users/search")).findFirst().orElseThrow();
            assertTrue(search.getInt("version") > 1);
            assertEquals("ann", search.getByPath("request.query.parameter[0].value"));
            assertEquals("page", search.getByPath("request.query.parameter[1].key"));
            JSONObject create = apis.stream().filter(a -> a.getStr("url").equals("/api/users/create")).findFirst().orElseThrow();
            assertEquals(List.of("POST", "json"), List.of(create.getStr("method"), create.getByPath("request.body.mode")));
            // each module folder carries the id of its server "Idea_" + module name
            JSONArray servers = JSONUtil.parseObj(HttpRequest.post(cloud.getBaseUrl() + "/plugin/idea/v1/create_env").header("Apipost-Token", token)
                    .body("{\"project_id\":\"" + projectId + "\",\"env_list\":[]}").execute().body()).getByPath("data.server_list", JSONArray.class);
            Map<String, String> serverIds = servers.stream().map(JSONObject.class::cast)
                    .collect(Collectors.toMap(o -> o.getStr("name"), o -> o.getStr("server_id")));
            assertEquals(Set.of("Idea_user-service", "Idea_order-service"), serverIds.keySet());
            List<JSONObject> modules = items.stream().map(JSONObject.class::cast).filter(i -> "1".equals(i.getStr("is_module"))).toList();
            assertEquals(2, modules.size());
            // Each module folder, marked by is_module "1", must carry the server id named "Idea_"
            // plus its name.
            modules.forEach(m -> assertEquals(serverIds.get("Idea_" + m.getStr("name")), m.getStr("server_id"), m.toString()));
            // every schema ref points at a model the cloud stored (its ids are 32 hex digits, the plugin's shorter)
            List<String> refs = ReUtil.findAll("#/components/schemas/(\\w+)", JSONUtil.toJsonStr(apis), 1);
            assertTrue(refs.size() > 10 && refs.stream().allMatch(id -> id.matches("[0-9a-f]{32}")), refs.toString());
            // The uc page is fetched with the token and project id as query parameters; it must
            // list the Local environment's URL for each module server and the generic response
            // type escaped as HTML.
            String page = HttpRequest.get(cloud.getBaseUrl() + "/plugin/idea/v1/uc?api_token=" + token + "&project_id=" + projectId).execute().body();
            assertTrue(page.contains("Local / Idea_user-service: http://localhost:8081/user") && page.contains("Local / Idea_order-service: http://localhost:8082")
                    && page.contains("com.example.user.common.Result&lt;com.example.user.dto.UserDTO&gt;"), page);
        } finally {
            // The signed-in token is application-wide, so it is cleared even when an assertion
            // fails.
            ApiPostStorage.getInstance().setToken("");
            cloud.stop();
        }
    }

    /** Runs the trigger, chooses the cloud project in the target dialog and waits for the result notice; returns the dialog's rows. */
    private static List<String> upload(Step trigger) throws Exception {
        List<String> rows = new ArrayList<>();
        // The count is taken before the trigger, so the notice at index before is the first one
        // this upload adds.
        int before = Ide.getNotifications().size();
        trigger.run();
        JDialog target = dialog("Upload APIs");
        JTree tree = find(target, JTree.class, t -> true);
        edt(() -> {
            // Row 0 is expanded to list the projects, and the row whose fragment is Default
            // project becomes the selection.
            tree.expandRow(0);
            for (int row = 0; row < tree.getRowCount(); row++) {
                if ("Default project".equals(fragment(tree, row))) {
                    // chosen twice, as by a user who comes back to it
                    tree.setSelectionRow(row);
                    tree.clearSelection();
                    tree.setSelectionRow(row);
                }
            }
            // Row 1 is expanded as well, and then every visible row's fragment is collected for
            // the caller to check.
            tree.expandRow(1);
            for (int row = 0; row < tree.getRowCount(); row++) {
                rows.add(fragment(tree, row));
            }
        });
        press(target, "OK");
        // await polls until a notice appears beyond the earlier count and yields it; if the title
        // is not Upload Result, the content is shown in the failure.
        Notification done = await(() -> Ide.getNotifications().size() > before ? Ide.getNotifications().get(before) : null);
        assertEquals("Upload Result", done.getTitle(), done.getContent());
        return rows;
    }

    private static String fragment(JTree tree, int row) {
        // Each row's node is a BaseNode, and its fragment is the text the caller compares.
        return ((BaseNode<?>) tree.getPathForRow(row).getLastPathComponent()).getFragment();
    }

    private static Editor editor(Project project, PsiFile file, String caretAt) {
        JTextArea text = new JTextArea(file.getText());
        // The caret goes to the first match of caretAt; a missing string gives indexOf -1, which
        // setCaretPosition rejects with an exception.
        text.setCaretPosition(file.getText().indexOf(caretAt));
        return new EditorImpl(project, text);
    }

    private static void perform(AnAction action, Project project, Editor editor, PsiFile file, VirtualFile[] files) {
        // The data context answers only the project, editor, PSI file and virtual file array keys;
        // a null argument leaves that key unanswered, which is how the project-view call passes
        // files alone.
        action.actionPerformed(AnActionEvent.createFromDataContext("test", null, id ->
                CommonDataKeys.PROJECT.getName().equals(id) ? project
                        : CommonDataKeys.EDITOR.getName().equals(id) ? editor
                        : CommonDataKeys.PSI_FILE.getName().equals(id) ? file
                        : CommonDataKeys.VIRTUAL_FILE_ARRAY.getName().equals(id) ? files : null));
    }
}
