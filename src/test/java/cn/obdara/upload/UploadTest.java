package cn.obdara.upload;

import cn.obdara.common.component.tree.BaseNode;
import cn.obdara.entity.EnvDTO;
import cn.obdara.entity.storage.ApiPostStorage;
import cn.obdara.entity.storage.ProjectStorage;
import cn.obdara.entity.storage.UploadStorage;
import cn.obdara.window.auto.Window;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;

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
import static cn.obdara.UiTestSupport.showInFrame;
import static cn.obdara.UiTestSupport.showing;
import static cn.obdara.UiTestSupport.signIn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 11: uploads from the editor, the project view, the tree and the request area reach the chosen cloud project. */
class UploadTest {

    @Test
    void uploadsReachTheCloudProjectAndUpdateIt(@TempDir Path config) throws Exception {
        CloudServer cloud = new CloudServer(0).start();
        try {
            Project project = openDemo(config);
            String token = signIn(cloud, "bob@example.com");
            UploadStorage.getInstance(project).setEnvList(List.of(new EnvDTO("Local",
                    new LinkedHashMap<>(Map.of("Idea_user-service", "http://127.0.0.1:8081")))));

            // editor: caret in a method, then on the class name
            JavaProjectModel model = JavaProjectModel.getInstance(project);
            VirtualFile file = model.findVirtualFile(new File("stubs/demo/src/main/java/com/example/user/controller/UserController.java"));
            PsiFile psiFile = model.findPsiFile(file);
            AnAction action = ActionManager.getInstance().getAction("cn.obdara.upload.action.ApiPostUploadAction");
            upload(() -> later(() -> perform(action, project, editor(project, psiFile, "search("), psiFile, null)));
            Notification done = Ide.getNotifications().get(Ide.getNotifications().size() - 1);
            assertEquals("Uploaded 1 APIs", done.getContent());
            assertEquals(List.of("Debug in the Cloud", "Share"), done.getActions().stream()
                    .map(a -> a.getTemplatePresentation().getText()).toList());
            List<String> rows = upload(() -> later(() -> perform(action, project, editor(project, psiFile, "UserController extends"), psiFile, null)));
            assertTrue(rows.contains("user-service"), rows.toString());

            // project view: selected files
            VirtualFile roles = model.findVirtualFile(new File("stubs/demo/src/main/java/com/example/user/controller/RoleController.java"));
            upload(() -> later(() -> perform(action, project, null, null, new VirtualFile[]{roles})));

            // tool window tree: module, package, class and API nodes, then the request area
            Window window = autoWindow(project);
            showInFrame(window);
            JTree tree = find(window.getTreePanel(), JTree.class, t -> true);
            for (String node : List.of("order-service", "com.example.user.controller", "OrderController", "/orders  Place an order")) {
                upload(() -> {
                    clickRow(tree, node, true);
                    later(showing(JMenuItem.class, i -> "Upload APIs".equals(i.getText()))::doClick);
                });
            }
            chooseApi(window, "/api/users/search");
            JTable params = showing(JTable.class, t -> t.getRowCount() > 0 && "name".equals(t.getValueAt(0, 1)));
            edt(() -> params.setValueAt("ann", 0, 2));
            upload(() -> later(find(window.getRequestArea().getTotalPanel(), AbstractButton.class, b -> "Upload".equals(b.getText()))::doClick));

            // the project holds each API once, updated by the later uploads, with its server, models and environment
            String projectId = ProjectStorage.getInstance(project).getProjectId();
            JSONArray items = JSONUtil.parseObj(HttpRequest.get(cloud.getBaseUrl() + "/plugin/api/v1/list?project_id=" + projectId)
                    .header("Apipost-Token", token).execute().body()).getJSONObject("data").getJSONArray("list");
            List<JSONObject> apis = items.stream().map(JSONObject.class::cast).filter(i -> "api".equals(i.getStr("target_type"))).toList();
            assertEquals(11, apis.size());
            JSONObject search = apis.stream().filter(a -> a.getStr("url").equals("/api/users/search")).findFirst().orElseThrow();
            assertTrue(search.getInt("version") > 1);
            assertEquals("ann", search.getByPath("request.query.parameter[0].value"));
            JSONObject module = items.stream().map(JSONObject.class::cast).filter(i -> "user-service".equals(i.getStr("name"))).findFirst().orElseThrow();
            assertTrue(module.getInt("is_module") == 1 && !module.getStr("server_id", "").isEmpty(), module.toString());
            String page = HttpRequest.get(cloud.getBaseUrl() + "/plugin/idea/v1/uc?api_token=" + token + "&project_id=" + projectId).execute().body();
            assertTrue(page.contains("Idea_user-service: http://127.0.0.1:8081") && page.contains("com.example.user.dto.UserDTO"), page);
        } finally {
            ApiPostStorage.getInstance().setToken("");
            cloud.stop();
        }
    }

    private interface Step {
        void run() throws Exception;
    }

    /** Runs the trigger, chooses the cloud project in the target dialog and waits for the result notice; returns the dialog's rows. */
    private static List<String> upload(Step trigger) throws Exception {
        List<String> rows = new ArrayList<>();
        int before = Ide.getNotifications().size();
        trigger.run();
        JDialog target = dialog("Upload APIs");
        JTree tree = find(target, JTree.class, t -> true);
        edt(() -> {
            tree.expandRow(0);
            for (int row = 0; row < tree.getRowCount(); row++) {
                if ("Default project".equals(fragment(tree, row))) {
                    tree.setSelectionRow(row);
                }
            }
            tree.expandRow(1);
            for (int row = 0; row < tree.getRowCount(); row++) {
                rows.add(fragment(tree, row));
            }
        });
        press(target, "OK");
        Notification done = await(() -> Ide.getNotifications().size() > before ? Ide.getNotifications().get(before) : null);
        assertEquals("Upload Result", done.getTitle(), done.getContent());
        return rows;
    }

    private static String fragment(JTree tree, int row) {
        return ((BaseNode<?>) tree.getPathForRow(row).getLastPathComponent()).getFragment();
    }

    private static Editor editor(Project project, PsiFile file, String caretAt) {
        JTextArea text = new JTextArea(file.getText());
        text.setCaretPosition(file.getText().indexOf(caretAt));
        return new EditorImpl(project, text);
    }

    private static void perform(AnAction action, Project project, Editor editor, PsiFile file, VirtualFile[] files) {
        action.actionPerformed(AnActionEvent.createFromDataContext("test", null, id ->
                CommonDataKeys.PROJECT.getName().equals(id) ? project
                        : CommonDataKeys.EDITOR.getName().equals(id) ? editor
                        : CommonDataKeys.PSI_FILE.getName().equals(id) ? file
                        : CommonDataKeys.VIRTUAL_FILE_ARRAY.getName().equals(id) ? files : null));
    }
}
