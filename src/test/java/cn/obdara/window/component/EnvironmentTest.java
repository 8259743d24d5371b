/*
 * Adds an environment named test through the Global Parameters dialog and checks that its base URL
 * is stored in LocalEnvStorage. It then picks test from the environment panel's popup and checks
 * the active name, and that the request URL becomes the base URL followed by the chosen API's
 * path. A second pass checks two things: a rename cancelled in the dialog leaves the stored name
 * alone, and a changed base URL for the active environment moves the request URL on OK. Each check
 * reads storage or the window left by the step before, so the steps must run in this order.
 */
package cn.obdara.window.component;

import cn.obdara.entity.storage.LocalEnvStorage;
import cn.obdara.window.auto.Window;
import cn.obdara.window.component.panel.EnvPanel;

import com.intellij.openapi.project.Project;

import java.awt.event.MouseEvent;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static cn.obdara.UiTestSupport.answer;
import static cn.obdara.UiTestSupport.autoWindow;
import static cn.obdara.UiTestSupport.await;
import static cn.obdara.UiTestSupport.chooseApi;
import static cn.obdara.UiTestSupport.dialog;
import static cn.obdara.UiTestSupport.edt;
import static cn.obdara.UiTestSupport.find;
import static cn.obdara.UiTestSupport.openDemo;
import static cn.obdara.UiTestSupport.press;
import static cn.obdara.UiTestSupport.pressLater;
import static cn.obdara.UiTestSupport.showInFrame;
import static cn.obdara.UiTestSupport.showing;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** An environment made in the environment dialog and chosen from the popup sets the URL prefix. */
class EnvironmentTest {

    @Test
    void addedEnvironmentIsStoredAndSwitchesTheUrlPrefix(@TempDir Path config) throws Exception {
        Project project = openDemo(config);
        Window window = autoWindow(project);
        showInFrame(window);
        chooseApi(window, "/orders  List");

        pressLater(window, "Global Parameters");
        JDialog envDialog = dialog("Environments");
        pressLater(envDialog, "Add");
        answer("New environment", "test");
        // The base URL field is looked up only after the environment has been named, by waiting
        // for a text field that is showing.
        JTextField baseUrl = await(() -> find(envDialog, JTextField.class, JTextField::isShowing));
        edt(() -> baseUrl.setText("http://127.0.0.1:9/api"));
        press(envDialog, "OK");
        assertEquals("http://127.0.0.1:9/api", LocalEnvStorage.getInstance(project).getLocalEnvList().get(0).getPreUrl());

        EnvPanel envPanel = find(window, EnvPanel.class, p -> true);
        // A left click at (5, 5) on the environment panel opens the popup whose test item is found
        // by its text next.
        edt(() -> envPanel.dispatchEvent(new MouseEvent(envPanel, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                5, 5, 1, false, MouseEvent.BUTTON1)));
        JMenuItem item = showing(JMenuItem.class, i -> "test".equals(i.getText()));
        edt(item::doClick);
        assertEquals("test", LocalEnvStorage.getInstance(project).getEnvName());
        assertEquals("http://127.0.0.1:9/api/orders", window.getRequestArea().getUrlField().getText());

        // a rename followed by Cancel is not kept; a changed base URL of the active environment moves the URL on OK
        pressLater(window, "Global Parameters");
        JDialog cancelled = dialog("Environments");
        pressLater(cancelled, "Edit");
        answer("New environment", "renamed");
        press(cancelled, "Cancel");
        assertEquals("test", LocalEnvStorage.getInstance(project).getLocalEnvList().get(0).getEnvName());
        pressLater(window, "Global Parameters");
        JDialog edited = dialog("Environments");
        JTextField editedUrl = await(() -> find(edited, JTextField.class, JTextField::isShowing));
        edt(() -> editedUrl.setText("http://127.0.0.1:9/v2"));
        press(edited, "OK");
        // Only the base URL changed, so /orders is kept and now follows /v2.
        assertEquals("http://127.0.0.1:9/v2/orders", window.getRequestArea().getUrlField().getText());
    }
}
