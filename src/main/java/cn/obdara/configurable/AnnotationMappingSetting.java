/*
 * Settings page that edits an AnnotationMappingStorage through an AnnotationMappingPanel. The
 * platform calls isModified to compare the panel's data with the stored settings, apply to store
 * the panel's data, and reset to load the stored settings back into the panel.
 */
package cn.obdara.configurable;

import cn.obdara.configurable.component.panel.AnnotationMappingPanel;
import cn.obdara.entity.storage.AnnotationMappingStorage;
import cn.obdara.utils.data.Bundle;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

/**
 * 参数识别设置
 *
 */
public class AnnotationMappingSetting implements Configurable {
    private AnnotationMappingPanel annotationMappingPanel;
    /**
     * Read once at construction. apply passes the panel's object to storeInstance and does not
     * reassign this field, so isModified and reset keep using the object read here.
     */
    private final AnnotationMappingStorage settings = AnnotationMappingStorage.getInstance();
    private final Project project;

    public AnnotationMappingSetting(Project project) {
        this.project = project;
        annotationMappingPanel = new AnnotationMappingPanel(settings);
    }

    @Nls(capitalization = Nls.Capitalization.Title)
    @Override
    public String getDisplayName() {
        return Bundle.getString("base.Code.recognition");
    }

    @Nullable
    @Override
    public JComponent createComponent() {
        return annotationMappingPanel;
    }

    @Override
    public boolean isModified() {
        // Relies on AnnotationMappingStorage.equals, so the page counts as modified whenever the
        // panel's data does not equal settings.
        return !settings.equals(annotationMappingPanel.getData());
    }

    @Override
    public void apply() {
        AnnotationMappingStorage settings = annotationMappingPanel.getData();
        AnnotationMappingStorage.storeInstance(settings);
    }

    @Override
    public void reset() {
        annotationMappingPanel.resetData(settings);
    }

    @Override
    public void disposeUIResources() {
        // Only the constructor builds the panel, so no other method may be called after this.
        annotationMappingPanel = null;
    }
}
