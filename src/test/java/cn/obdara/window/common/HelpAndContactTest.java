/*
 * Opens the demo project on a temporary config directory and presses Contact Us in the auto
 * window. It then checks that the dialog this raises holds a label whose icon is 300 pixels wide,
 * and closes it with OK.
 */
package cn.obdara.window.common;

import cn.obdara.window.auto.Window;

import com.intellij.openapi.project.Project;

import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static cn.obdara.UiTestSupport.autoWindow;
import static cn.obdara.UiTestSupport.dialog;
import static cn.obdara.UiTestSupport.find;
import static cn.obdara.UiTestSupport.openDemo;
import static cn.obdara.UiTestSupport.press;
import static cn.obdara.UiTestSupport.pressLater;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/** Contact Us shows its dialog with the picture. */
class HelpAndContactTest {

    @Test
    void contactUsShowsItsDialog(@TempDir Path config) throws Exception {
        Project project = openDemo(config);
        Window window = autoWindow(project);
        // The press does not wait, because the next line finds the dialog it opens by its title.
        pressLater(window, "Contact Us");
        JDialog contact = dialog("Enterprise WeChat");
        assertNotNull(find(contact, JLabel.class, l -> l.getIcon() != null && l.getIcon().getIconWidth() == 300));
        press(contact, "OK");
    }
}
