/*
 * Opens the demo project once and checks the API scan, the copy actions and class-to-JSON. The
 * scan test walks the Auto window's tree and collects every ServiceNode. The copy tests run
 * registered actions through ActionManager with a hand-built data context, as the editor popup
 * would, and read the result back from the clipboard. The class-to-JSON test runs another action
 * the same way on a DTO class.
 */
package cn.obdara.utils.parser;

import cn.obdara.common.component.tree.node.ServiceNode;
import cn.obdara.entity.storage.WithLibraryStorage;
import cn.obdara.window.auto.action.WithLibraryAction;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;

import java.awt.datatransfer.DataFlavor;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static cn.obdara.UiTestSupport.autoWindow;
import static cn.obdara.UiTestSupport.openDemo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The API scan, the copy actions and class to JSON, as far as the parsers make them. */
class ParserActionsTest {

    /**
     * Holds the configuration for the demo project opened once for all tests.
     */
    @TempDir
    static Path config;
    static Project project;

    @BeforeAll
    static void open() {
        project = openDemo(config);
    }

    @Test
    void scansModulesClassesAndApis() throws Exception {
        // A depth-first enumeration visits every node, so APIs at any depth of the module and
        // class levels are counted.
        DefaultMutableTreeNode root = autoWindow(project).getTreePanel().getTreeRoot();
        List<String> apis = Collections.list(root.depthFirstEnumeration()).stream()
                .filter(node -> node instanceof ServiceNode)
                .map(node -> ((ServiceNode) node).getSource())
                .map(api -> api.getMethod() + " " + api.getPath())
                .collect(Collectors.toList());
        // The root's label gives the count, which must agree with the number of service nodes
        // found.
        assertEquals("Find 11 APIs", root.toString());
        assertEquals(11, apis.size());
        // containsAll checks only six of the eleven, and ignores order.
        assertTrue(apis.containsAll(List.of("GET /orders", "POST /orders", "GET /api/roles/list", "PUT /api/users/{id}/status",
                "DELETE /api/users/{id}", "POST /api/users/save")), apis.toString());
        // the with-library button shows the option that a click switches to
        AnActionEvent event = AnActionEvent.createFromDataContext("toolbar", null, id -> CommonDataKeys.PROJECT.getName().equals(id) ? project : null);
        new WithLibraryAction().update(event);
        // The icon shown is the one for the option after the current setting, the option a click
        // would switch to.
        assertEquals(WithLibraryStorage.getInstance(project).getWithLibrary().getNext().getIcon(), event.getPresentation().getIcon());
    }

    @Test
    void copiesUrlPathQueryAndBody() throws Exception {
        PsiClass controller = findClass("com.example.user.controller.UserController");
        // Built from the module's port 8081 and context path /user, with query parameters at their
        // defaults: an empty name and page=1.
        assertEquals("http://localhost:8081/user/api/users/search?name=&page=1", copy("CopyFullUrlAction", controller, "search"));
        assertEquals("/api/users/search", copy("CopyPathAction", controller, "search"));
        assertEquals("name=&page=1", copy("CopyQueryParamAction", controller, "search"));
        // The generated body fills the gender enum with MALE.
        assertEquals("MALE", JSONUtil.parseObj(copy("CopyRequestBodyAction", controller, "create")).getStr("gender"));
    }

    @Test
    void convertsClassToJson() throws Exception {
        JSONObject json = JSONUtil.parseObj(run("cn.obdara.action.Class2JSONAction", findClass("com.example.user.dto.CreateUserRequest")));
        // A nested object's string fields become empty strings, a list gets one empty element, and
        // level.value gets 0.
        assertEquals("{\"city\":\"\",\"street\":\"\",\"zipCode\":\"\"}", json.getJSONObject("address").toString());
        assertEquals(List.of(""), json.getJSONArray("tags"));
        assertEquals(0, json.getByPath("level.value", Integer.class));
        assertTrue(json.getJSONObject("attributes").containsKey("KEY"));
    }

    private static PsiClass findClass(String name) {
        // allScope also searches libraries, not only project sources.
        return JavaPsiFacade.getInstance(project).findClass(name, GlobalSearchScope.allScope(project));
    }

    private static String copy(String action, PsiClass psiClass, String method) throws Exception {
        // The first method with that name is used; if there is none, orElseThrow fails the test.
        return run("cn.obdara.action.method." + action, Arrays.stream(psiClass.getMethods()).filter(m -> m.getName().equals(method)).findFirst().orElseThrow());
    }

    /** Runs a registered action on the element as the editor's popup menu does, and returns the clipboard. */
    private static String run(String actionId, PsiElement element) throws Exception {
        // The element's module is looked up so the context can answer the MODULE key.
        Module module = ModuleUtil.findModuleForPsiElement(element);
        AnActionEvent event = AnActionEvent.createFromDataContext("EditorPopup", null, dataId ->
                CommonDataKeys.PSI_ELEMENT.getName().equals(dataId) ? element
                        : LangDataKeys.MODULE.getName().equals(dataId) ? module
                        : CommonDataKeys.PROJECT.getName().equals(dataId) ? project : null);
        // update runs before actionPerformed, as the platform does; the visibility check shows the
        // action applies to this element.
        ActionManager.getInstance().getAction(actionId).update(event);
        assertTrue(event.getPresentation().isVisible());
        ActionManager.getInstance().getAction(actionId).actionPerformed(event);
        // The action leaves its result on the clipboard as a string.
        return (String) CopyPasteManager.getInstance().getContents().getTransferData(DataFlavor.stringFlavor);
    }
}
