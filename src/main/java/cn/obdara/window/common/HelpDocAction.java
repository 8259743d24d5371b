/*
 * Opens a fixed help page in the system browser through java.awt.Desktop. Its label is read from
 * the resource bundle.
 */
package cn.obdara.window.common;

import cn.obdara.utils.IconUtil;
import cn.obdara.utils.data.Bundle;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.jetbrains.annotations.NotNull;

public class HelpDocAction extends DumbAwareAction {
    public HelpDocAction() {
        getTemplatePresentation().setText(Bundle.getString("action.readme.text"));
        getTemplatePresentation().setIcon(IconUtil.REMINDER);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // Both a malformed address and a failed browser launch are rethrown unchecked, so the
        // error propagates out of actionPerformed.
        try {
            URI uri = new URI("https://wiki.vendor.example/docs/idea/helper_old");
            Desktop.getDesktop().browse(uri);
        } catch (IOException | URISyntaxException ex) {
            throw new RuntimeException(ex);
        }
    }
}
