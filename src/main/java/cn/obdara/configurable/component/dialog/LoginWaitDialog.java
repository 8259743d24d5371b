/*
 * Non-modal wait window for LoginDialog's browser login, showing a fixed label and only a Cancel
 * button; cancelling disposes it, which the poller sees through isDisposed and then stops polling.
 */
package cn.obdara.configurable.component.dialog;

import cn.obdara.utils.data.Bundle;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LoginWaitDialog extends DialogWrapper {
    public LoginWaitDialog(Project project) {
        // false makes the dialog non-modal, so show() returns at once.
        super(project, false);
        this.setTitle(Bundle.getString("base.login"));
        this.setSize(200, 120);
        init();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return new JLabel("Logging in ...");
    }

    @Override
    protected Action @NotNull [] createActions() {
        return new Action[]{getCancelAction()};
    }
}
