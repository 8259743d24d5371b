/*
 * Shows the contact dialog for the current project. Its label comes from the resource bundle and
 * its icon from IconUtil, and it stays available during indexing.
 */
package cn.obdara.window.common;

import cn.obdara.utils.IconUtil;
import cn.obdara.utils.data.Bundle;
import cn.obdara.window.component.dialog.ContactUsDialog;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;

import org.jetbrains.annotations.NotNull;

public class ContactUsAction extends DumbAwareAction {
    public ContactUsAction() {
        getTemplatePresentation().setText(Bundle.getString("action.ContactUs.text"));
        getTemplatePresentation().setIcon(IconUtil.CONTACT_US);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // Builds a new dialog on every invocation.
        new ContactUsDialog(e.getProject()).show();
    }
}
