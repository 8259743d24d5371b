/*
 * Settings page for the project's UploadStorage, shown through an UploadSettingFrom form. The page
 * counts as modified when the form's storage is not equal to the one loaded at construction. apply
 * stores the form's storage for this project, and reset writes the loaded storage back into the
 * form.
 */
package cn.obdara.configurable;

import cn.obdara.configurable.component.UploadSettingFrom;
import cn.obdara.entity.storage.UploadStorage;
import cn.obdara.utils.data.Bundle;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

/**
 *  上传设置
 *
 */
public class UploadSetting implements Configurable {
    private UploadSettingFrom form;
    private final UploadStorage uploadStorage;
    private final Project project;

    public UploadSetting(Project project) {
        this.project = project;
        // Loaded for this project only once; apply does not reassign it, so reset always restores
        // these values.
        uploadStorage = UploadStorage.getInstance(project);
        form = new UploadSettingFrom(project, uploadStorage);
    }

    @Nls(capitalization = Nls.Capitalization.Title)
    @Override
    public String getDisplayName() {
        return Bundle.getString("base.Api.Upload.management");
    }

    @Nullable
    @Override
    public JComponent createComponent() {
        return form.getMainPanel();
    }

    @Override
    public boolean isModified() {
        return !uploadStorage.equals(form.getUploadStorage());
    }

    @Override
    public void apply() {
        UploadStorage.storeInstance(form.getUploadStorage(), this.project);
    }

    @Override
    public void reset() {
        form.setData(uploadStorage);
    }

    @Override
    public void disposeUIResources() {
        // Only the constructor creates the form, so no other method may be called after this.
        form = null;
    }
}
