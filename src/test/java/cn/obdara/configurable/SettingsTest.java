/*
 * Each step opens one settings page, changes one control, presses OK and checks the stored value,
 * then reopens the page to check the control shows that value again. Upload Management is reached
 * from the tool window's button, and the other pages through open, which shows a page by its
 * Configurable class. Application-wide values are put back at the end of their own step so the
 * shared storage leaves this test as it came.
 */
package cn.obdara.configurable;

import cn.obdara.entity.enums.ClientVersionEnum;
import cn.obdara.entity.enums.ResponseStrategyEnum;
import cn.obdara.entity.storage.AnnotationMappingStorage;
import cn.obdara.common.topic.LoginTopic;
import cn.obdara.entity.storage.ApiPostStorage;
import cn.obdara.entity.storage.UploadStorage;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;

import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static cn.obdara.UiTestSupport.autoWindow;
import static cn.obdara.UiTestSupport.dialog;
import static cn.obdara.UiTestSupport.edt;
import static cn.obdara.UiTestSupport.find;
import static cn.obdara.UiTestSupport.later;
import static cn.obdara.UiTestSupport.openDemo;
import static cn.obdara.UiTestSupport.press;
import static cn.obdara.UiTestSupport.pressLater;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** The three settings pages save what they show and show it again when reopened. */
class SettingsTest {

    @Test
    void pagesSaveAndReload(@TempDir Path config) throws Exception {
        Project project = openDemo(config);

        // upload management, opened from the tool window
        pressLater(autoWindow(project), "Upload Management");
        JDialog upload = dialog("Settings: Upload Management");
        edt(() -> strategy(upload).setSelectedItem(ResponseStrategyEnum.NOT_COVER));
        press(upload, "OK");
        // UploadStorage is per project, so the saved strategy is read through the project.
        assertEquals(ResponseStrategyEnum.NOT_COVER, UploadStorage.getInstance(project).getResponseStrategy());
        JDialog uploadAgain = open(project, UploadSetting.class, "Upload Management");
        assertEquals(ResponseStrategyEnum.NOT_COVER, strategy(uploadAgain).getSelectedItem());
        press(uploadAgain, "Cancel");

        // code recognition: the navigation button is switched off
        JDialog code = open(project, AnnotationMappingSetting.class, "Code Recognition");
        // The first radio button on the page is the navigation switch; it starts selected, so one
        // click turns it off.
        JRadioButton button = find(code, JRadioButton.class, b -> true);
        assertEquals(true, button.isSelected());
        edt(button::doClick);
        press(code, "OK");
        assertEquals(false, AnnotationMappingStorage.getInstance().getIsShowNavigationButton());
        // Set back to true, the value the page showed before the click.
        AnnotationMappingStorage.getInstance().setIsShowNavigationButton(true);

        // authentication: a private server URL
        ApiPostStorage saved = new ApiPostStorage();
        saved.setRemoteUrl(ApiPostStorage.getInstance().getRemoteUrl());
        saved.setVersion(ApiPostStorage.getInstance().getVersion());
        saved.setLanguage(ApiPostStorage.getInstance().getLanguage());
        JDialog auth = open(project, AuthenticationSetting.class, "Authentication");
        edt(() -> {
            // The version combo is the one whose selected item is a ClientVersionEnum, and the
            // first JTextField is the URL field.
            find(auth, JComboBox.class, c -> c.getSelectedItem() instanceof ClientVersionEnum).setSelectedItem(ClientVersionEnum.PRIVATIZATION);
            find(auth, JTextField.class, f -> true).setText("http://127.0.0.1:1/");
        });
        press(auth, "OK");
        assertEquals("http://127.0.0.1:1", ApiPostStorage.getInstance().getRemoteUrl());
        JDialog authAgain = open(project, AuthenticationSetting.class, "Authentication");
        assertEquals("http://127.0.0.1:1", find(authAgain, JTextField.class, f -> true).getText());
        // a page left with Cancel no longer follows sign-in, which would store the URL it was left with
        edt(() -> find(authAgain, JTextField.class, f -> true).setText("http://127.0.0.1:2"));
        press(authAgain, "Cancel");
        // The publish acts as a sign-in event would; the stored URL must stay the one saved with
        // OK, not the :2 left in the cancelled page.
        edt(() -> project.getMessageBus().syncPublisher(LoginTopic.TOPIC).action());
        assertEquals("http://127.0.0.1:1", ApiPostStorage.getInstance().getRemoteUrl());
        // Restores the copied URL, version and language.
        ApiPostStorage.storeInstance(saved);
    }

    /**
     * The strategy combo is told apart by its selected item being a ResponseStrategyEnum.
     */
    private static JComboBox<?> strategy(JDialog dialog) {
        return find(dialog, JComboBox.class, c -> c.getSelectedItem() instanceof ResponseStrategyEnum);
    }

    private static JDialog open(Project project, Class<? extends Configurable> page, String name) throws Exception {
        // later lets this thread find the modal dialog, whose title is "Settings: " followed by
        // the page name.
        later(() -> ShowSettingsUtil.getInstance().showSettingsDialog(project, page));
        return dialog("Settings: " + name);
    }
}
