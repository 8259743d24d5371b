/*
 * Toolbar action that opens the IDE settings dialog at the upload settings page of the current
 * project; being dumb aware, it stays enabled while indexes are built.
 */
package cn.obdara.window.common;

import cn.obdara.configurable.UploadSetting;
import cn.obdara.utils.IconUtil;
import cn.obdara.utils.data.Bundle;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.DumbAwareAction;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the upload settings page of the project.
 */
public class UploadSettingAction extends DumbAwareAction {
    public UploadSettingAction() {
        getTemplatePresentation().setText(Bundle.getString("base.Api.Upload.management"));
        getTemplatePresentation().setIcon(IconUtil.SETTING);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // The page is chosen by its configurable class, not by a display name.
        ShowSettingsUtil.getInstance().showSettingsDialog(e.getProject(), UploadSetting.class);
    }
}
