package cn.obdara;

import cn.obdara.common.component.tree.BaseNode;
import cn.obdara.entity.enums.ClientVersionEnum;
import cn.obdara.entity.storage.ApiPostStorage;
import cn.obdara.window.WindowFactory;
import cn.obdara.window.auto.Window;
import cn.hutool.core.util.ReUtil;
import cn.hutool.http.HttpRequest;

import com.intellij.openapi.project.Project;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.search.GlobalSearchScope;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import standin.Ide;
import standin.cloud.CloudServer;

/**
 * Opens the demo project in the stand-in and drives its Swing UI the way a user would.
 */
public final class UiTestSupport {

    static {
        // Loaded before any window shows: its loading takes the toolkit lock, which the toolkit
        // thread may hold while it waits for the class.
        new MouseEvent(new JPanel(), MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false);
    }

    private UiTestSupport() {
    }

    /** A step of a test, such as a click, that may throw. */
    public interface Step {
        void run() throws Exception;
    }

    /** The demo project, with the state of the stand-in kept in the given folder. */
    public static Project openDemo(Path config) {
        // A system property holds for the whole JVM, so later tests in the same run see this
        // folder unless they set it again.
        System.setProperty("standin.config", config.toString());
        // The path is relative to the working directory.
        return Ide.openProject(new File("stubs/demo"));
    }

    /** Writes a class of package t into the source root of a project folder made by a test. */
    public static void source(Path dir, String name, String text) throws Exception {
        Path file = dir.resolve("src/main/java/t/" + name + ".java");
        Files.createDirectories(file.getParent());
        // The package line is prepended, so text starts with imports or the class.
        Files.writeString(file, "package t;\n" + text);
    }

    public static PsiClass findClass(Project project, String name) {
        // allScope includes libraries; the result is null when no class has that name.
        return JavaPsiFacade.getInstance(project).findClass(name, GlobalSearchScope.allScope(project));
    }

    /** Registers the account on the cloud replacement and keeps its token in the settings; returns the token. */
    public static String signIn(CloudServer cloud, String email) {
        // The token is the 32 hex digits inside a code element of the login page. It is null when
        // the page has none.
        String token = ReUtil.get("<code>([0-9a-f]{32})</code>", HttpRequest.post(cloud.getBaseUrl() + "/plugin/login/v1/web_login")
                .form("email", email).form("password", "pw").execute().body(), 1);
        ApiPostStorage storage = ApiPostStorage.getInstance();
        storage.setVersion(ClientVersionEnum.PRIVATIZATION.getName());
        storage.setRemoteUrl(cloud.getBaseUrl());
        storage.setToken(token);
        storage.setUser(new ApiPostStorage.User());
        return token;
    }

    /** The Auto APIs tab of the tool window, once its tree is rendered. */
    public static Window autoWindow(Project project) throws Exception {
        // The tool window builds Swing components, so it is made on the event thread.
        Window window = onEdt(() -> WindowFactory.getToolWindow(project, true));
        // This waits for the first scan; until the tree is rendered the root has no children.
        await(() -> window.getTreePanel().getTreeRoot().getChildCount() > 0);
        // getRowCount counts only visible rows, so the tree is expanded for clickRow to reach
        // every API.
        edt(() -> window.getTreePanel().expandAll());
        return window;
    }

    /** Clicks the API row whose label contains the text, as a user choosing it in the tree. */
    public static void chooseApi(Window window, String text) throws Exception {
        // This uses the first JTree in the panel.
        clickRow(find(window.getTreePanel(), JTree.class, t -> true), text, false);
    }

    /** Clicks the first row whose label contains the text, with the popup button if asked. */
    public static void clickRow(JTree tree, String text, boolean popup) throws Exception {
        edt(() -> {
            for (int row = 0; row < tree.getRowCount(); row++) {
                Object node = tree.getPathForRow(row).getLastPathComponent();
                // Rows are searched top down, so a text shared by a package and an API picks the
                // upper row.
                if (node instanceof BaseNode && ((BaseNode<?>) node).getFragment().contains(text)) {
                    Rectangle bounds = tree.getRowBounds(row);
                    // A popup is a press with the popup-trigger flag and button 3; a choice is a
                    // button-1 click. The point lies 2 px inside the row so it hits that row.
                    tree.dispatchEvent(new MouseEvent(tree, popup ? MouseEvent.MOUSE_PRESSED : MouseEvent.MOUSE_CLICKED,
                            System.currentTimeMillis(), 0, bounds.x + 2, bounds.y + 2, 1, popup,
                            popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
                    return;
                }
            }
            // invokeAndWait wraps this error in an InvocationTargetException for the caller.
            throw new AssertionError("no row " + text);
        });
    }

    /**
     * Runs a step that refreshes the tree's window in the background, and waits until that refresh has put
     * a new model in the tree, so that the test changes no state before the refresh has read it and looks
     * for rows only in the refreshed tree.
     */
    public static void refreshed(JTree tree, Step step) throws Exception {
        // The model is taken before the step, so a refresh that finishes quickly is still seen.
        // The comparison is by identity.
        TreeModel shown = onEdt(tree::getModel);
        step.run();
        // This ends only when a refresh puts a new model instance; otherwise it times out after 30
        // s.
        await(() -> tree.getModel() != shown);
    }

    /** Types the answer into the input dialog with this title and presses OK. */
    public static void answer(String title, String text) throws Exception {
        JDialog input = dialog(title);
        // This fills the first text field of the dialog.
        edt(() -> find(input, JTextField.class, f -> true).setText(text));
        press(input, "OK");
    }

    public static <T> T onEdt(Callable<T> callable) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        // invokeAndWait wraps exceptions, so they are carried out by hand and the caller gets the
        // callable's own exception. Errors still arrive wrapped. This must not be called on the
        // event thread, where invokeAndWait throws.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(callable.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    public static void edt(Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }

    /** Runs later on the event thread, for actions that open a modal dialog. */
    public static void later(Runnable runnable) {
        // invokeAndWait would block until a modal dialog closes; this returns at once so the test
        // can fill the dialog in.
        SwingUtilities.invokeLater(runnable);
    }

    /** Waits up to 30 s for a value that is neither null nor false. */
    public static <T> T await(Supplier<T> supplier) throws Exception {
        // The deadline is checked after each poll, so the wait can run past 30 s by one poll and
        // one 100 ms sleep.
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // The value is read on the event thread, where Swing state is changed.
            T value = onEdt(supplier::get);
            // Boolean.FALSE counts as not ready, so a Boolean supplier works as a condition.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(100);
        }
    }

    /** The showing dialog with this title. */
    public static JDialog dialog(String title) throws Exception {
        // getWindows also lists hidden windows, hence isShowing. The title must match exactly.
        return await(() -> Arrays.stream(java.awt.Window.getWindows())
                .filter(w -> w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
                .map(w -> (JDialog) w)
                .findFirst().orElse(null));
    }

    /** Shows the component in a window of its own, for parts that need to be on screen. */
    public static void showInFrame(Component component) throws Exception {
        edt(() -> {
            JFrame frame = new JFrame();
            frame.add(component);
            frame.setSize(1000, 700);
            frame.setVisible(true);
        });
    }

    /** The first showing component of the type, in any window, that passes the test. */
    public static <T extends Component> T showing(Class<T> type, Predicate<T> test) throws Exception {
        // The isShowing check is inside the test, so hidden matches are skipped and the search
        // goes on.
        return await(() -> Arrays.stream(java.awt.Window.getWindows())
                .map(w -> find(w, type, c -> c.isShowing() && test.test(c)))
                .filter(c -> c != null)
                .findFirst().orElse(null));
    }

    /** The first component of the type under root that passes the test. */
    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        // Depth first, parent before children, so a matching container wins over matches inside
        // it.
        for (Component child : root.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the button showing this text or tooltip. */
    public static void press(Container root, String text) throws Exception {
        edt(button(root, text)::doClick);
    }

    /** Clicks the button later, for buttons that open a modal dialog. */
    public static void pressLater(Container root, String text) throws Exception {
        // The lookup waits here, but the click is only queued.
        later(button(root, text)::doClick);
    }

    private static AbstractButton button(Container root, String text) throws Exception {
        // The text or tooltip must match exactly; icon-only buttons are found by their tooltip.
        return await(() -> find(root, AbstractButton.class, b -> text.equals(b.getText()) || text.equals(b.getToolTipText())));
    }
}
