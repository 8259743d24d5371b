// Stand-in of the IntelliJ Platform: the start. `standin.Ide <projectFolder>` reads plugin.xml,
// creates the application (services, components), opens the project and shows its window.
// openProject does the same without a window (for tests).
package standin;

import com.intellij.notification.Notification;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public final class Ide {
    private static final Map<Project, IdeFrame> FRAMES = new ConcurrentHashMap<>();
    private static final List<Notification> NOTIFICATIONS = new CopyOnWriteArrayList<>();

    private Ide() {
    }

    public static void main(String[] args) {
        File folder = new File(args.length > 0 ? args[0] : ".");
        if (!folder.isDirectory()) {
            System.err.println("usage: standin.Ide <projectFolder>");
            System.exit(2);
        }
        Project project = openProject(folder);
        SwingUtilities.invokeLater(() -> {
            IdeFrame frame = new IdeFrame((ProjectImpl) project);
            FRAMES.put(project, frame);
            frame.setVisible(true);
        });
    }

    /** creates the application (once) and the project with its services; shows nothing */
    public static Project openProject(File folder) {
        ApplicationImpl.getInstance();
        return new ProjectImpl(folder);
    }

    /** the notifications shown so far, oldest first */
    public static List<Notification> getNotifications() {
        return NOTIFICATIONS;
    }

    static IdeFrame frameOf(Project project) {
        IdeFrame frame = project == null ? null : FRAMES.get(project);
        if (frame == null && !FRAMES.isEmpty()) {
            frame = FRAMES.values().iterator().next();
        }
        return frame;
    }

    /** the window of the project (any window when project is null), or null when none is shown */
    public static JFrame getFrame(Project project) {
        return frameOf(project);
    }

    /** the file in the editor of the project's window, or null */
    public static PsiFile getEditorFile(Project project) {
        IdeFrame frame = frameOf(project);
        return frame == null ? null : frame.getPsiFile();
    }

    static void closed(Project project) {
        FRAMES.remove(project);
    }

    public static void showStatus(String text) {
        for (IdeFrame frame : FRAMES.values()) {
            SwingUtilities.invokeLater(() -> frame.setStatus(text));
        }
    }

    public static void showNotification(Project project, Notification notification) {
        NOTIFICATIONS.add(notification);
        IdeFrame frame = frameOf(project);
        if (frame != null) {
            SwingUtilities.invokeLater(() -> frame.showNotification(notification));
        }
    }

    /** saves the open editors' changes to disk */
    public static void saveDocuments() {
        for (IdeFrame frame : FRAMES.values()) {
            if (SwingUtilities.isEventDispatchThread()) {
                frame.saveDocument();
            } else {
                SwingUtilities.invokeLater(frame::saveDocument);
            }
        }
    }
}
