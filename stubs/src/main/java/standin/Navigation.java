// Stand-in of the IntelliJ Platform: navigation to a place in a file: the start's editor opens the
// file with the caret at the offset; the last target file is kept for runs without a window.
package standin;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.SwingUtilities;

public final class Navigation {
    private static volatile VirtualFile lastFile;

    private Navigation() {
    }

    public static void open(Project project, VirtualFile file, int offset) {
        lastFile = file;
        IdeFrame frame = Ide.frameOf(project);
        if (frame != null) {
            SwingUtilities.invokeLater(() -> frame.openFile(file, offset));
        }
    }

    public static VirtualFile getLastFile() {
        return lastFile;
    }
}
