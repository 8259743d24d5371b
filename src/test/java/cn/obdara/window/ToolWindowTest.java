/*
 * Opens the demo project, shows its tool window on the event thread and checks the two tab titles
 * and the component type in each. It also looks for a button with the tooltip "Upload Management"
 * that lies in neither tab's component, which places it in the title bar.
 */
package cn.obdara.window;

import cn.obdara.window.auto.Window;
import cn.obdara.window.manual.CustomWindow;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.ui.content.Content;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static cn.obdara.UiTestSupport.find;
import static cn.obdara.UiTestSupport.edt;
import static cn.obdara.UiTestSupport.openDemo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/** The tool window opens with its two tabs and the title action. */
class ToolWindowTest {

    @Test
    void opensWithTwoTabsAndTitleAction(@TempDir Path config) throws Exception {
        Project project = openDemo(config);
        ToolWindow toolWindow = WindowFactory.getWindow(project);
        // Showing the window is UI work, so it runs on the event dispatch thread.
        edt(() -> toolWindow.show(null));

        Content[] contents = toolWindow.getContentManager().getContents();
        assertEquals(List.of("Auto APIs", "Manual APIs"), Arrays.stream(contents).map(Content::getDisplayName).toList());
        assertInstanceOf(Window.class, contents[0].getComponent());
        assertInstanceOf(CustomWindow.class, contents[1].getComponent());
        // the title bar holds the upload settings action
        assertNotNull(find(toolWindow.getComponent(), JButton.class, b -> "Upload Management".equals(b.getToolTipText())
                && Arrays.stream(contents).noneMatch(c -> c.getComponent().isAncestorOf(b))));
    }
}
