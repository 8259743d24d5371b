/*
 * Shows the auto tool window in a frame and checks three ways of reaching an API. Clicking the
 * gutter marker on the demo UserController's search method must select /api/users/search in the
 * tree and fill the request URL. The source search popup must report no match for zzz and open
 * UserController.java for users/create. The tree search popup, with GET unticked, must select POST
 * /orders and keep GET hidden in its stored configuration. Before each popup opens, the tool
 * window has to be the active window again.
 */
package cn.obdara.navigation;

import cn.obdara.common.component.tree.BaseNode;
import cn.obdara.common.method.HttpMethod;
import cn.obdara.navigation.search.ApipostGotoRequestConfiguration;
import cn.obdara.window.auto.Window;

import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ApplicationImpl;
import standin.Navigation;
import standin.psi.JavaProjectModel;

import static cn.obdara.UiTestSupport.autoWindow;
import static cn.obdara.UiTestSupport.await;
import static cn.obdara.UiTestSupport.edt;
import static cn.obdara.UiTestSupport.find;
import static cn.obdara.UiTestSupport.openDemo;
import static cn.obdara.UiTestSupport.press;
import static cn.obdara.UiTestSupport.pressLater;
import static cn.obdara.UiTestSupport.showInFrame;
import static cn.obdara.UiTestSupport.showing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/** The gutter icon selects its API in the tree; the two search popups go to the source or the tree. */
class NavigationTest {

    @Test
    void gutterIconAndSearchPopups(@TempDir Path config) throws Exception {
        Project project = openDemo(config);
        Window window = autoWindow(project);
        // Shown in a frame so the window can become the active window that open waits for.
        showInFrame(window);
        JTree tree = find(window.getTreePanel(), JTree.class, t -> true);

        JavaProjectModel model = JavaProjectModel.getInstance(project);
        PsiFile file = model.findPsiFile(model.findVirtualFile(new File("stubs/demo/src/main/java/com/example/user/controller/UserController.java")));
        // The file's leaf elements whose text is search are offered to every registered line
        // marker provider, and the first non-null marker is used; orElseThrow fails the test if no
        // provider marks one.
        LineMarkerInfo<?> marker = model.getLeafElements(file).stream()
                .filter(e -> "search".equals(e.getText()))
                .flatMap(e -> ApplicationImpl.getInstance().getLineMarkerProviders().stream().map(p -> p.getLineMarkerInfo(e)))
                .filter(Objects::nonNull).findFirst().orElseThrow();
        edt(() -> click(marker));
        await(() -> window.getRequestArea().getUrlField().getText().endsWith("/api/users/search"));
        // A node's fragment joins the path and the summary with two spaces.
        assertEquals("/api/users/search  Search users by name", ((BaseNode<?>) tree.getSelectionPath().getLastPathComponent()).getFragment());

        JTextField field = open(window, "Search APIs and Go to Source");
        edt(() -> field.setText("zzz"));
        // showing waits until the label for an empty result, which names the demo project,
        // appears.
        showing(JLabel.class, l -> "No APIs found in project demo".equals(l.getText()));
        choose(field, "users/create");
        // Choosing in this popup opens the source file, seen here as the last file Navigation
        // recorded.
        await(() -> Navigation.getLastFile() != null && "UserController.java".equals(Navigation.getLastFile().getName()));

        // GET /orders is listed first; with GET unticked in the filter only POST /orders is left
        JTextField treeField = open(window, "Search APIs in the Tree");
        // The popup is a window of its own, so Filter is pressed on the window that holds its text
        // field.
        press(SwingUtilities.getWindowAncestor(treeField), "Filter");
        // Clicking the showing GET box unticks it; otherwise GET /orders would be the first item
        // and Enter would choose it.
        edt(showing(JCheckBox.class, b -> "GET".equals(b.getText()))::doClick);
        choose(treeField, "/orders");
        await(() -> window.getRequestArea().getUrlField().getText().endsWith("/orders"));
        assertEquals("/orders  Place an order", ((BaseNode<?>) tree.getSelectionPath().getLastPathComponent()).getFragment());
        // The untick is stored in the project's ApipostGotoRequestConfiguration, not only in the
        // open popup.
        assertFalse(ApipostGotoRequestConfiguration.getInstance(project).isFileTypeVisible(HttpMethod.GET));
    }

    private static <T extends PsiElement> void click(LineMarkerInfo<T> marker) {
        // The navigation handler gets a null mouse event and the marked element.
        marker.getNavigationHandler().navigate(null, marker.getElement());
    }

    /** Opens the search popup of the toolbar button; returns its text field. */
    private static JTextField open(Window window, String button) throws Exception {
        // the popup closes when it loses the focus, so the focus must first be back on the window
        await(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow() == SwingUtilities.getWindowAncestor(window));
        pressLater(window, button);
        // Both popups show an "Enter a URL" prompt, and the text field is looked up in the
        // prompt's window rather than the tool window.
        JLabel prompt = showing(JLabel.class, l -> "Enter a URL".equals(l.getText()));
        return find(SwingUtilities.getWindowAncestor(prompt), JTextField.class, f -> true);
    }

    /** Types the text and chooses the first item. */
    private static void choose(JTextField field, String text) throws Exception {
        edt(() -> {
            field.setText(text);
            // Enter is sent as a KEY_PRESSED event straight to the field on the EDT, so the popup
            // takes its first item, just as if the key had been typed.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
        });
    }
}
