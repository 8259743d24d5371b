/*
 * Toggles soft wrapping on every editor in a shared list of CustomEditor panels at once. The
 * on/off state is a flag kept in the action itself and is not read from any editor.
 */
package cn.obdara.window.common;

import cn.obdara.action.BaseAction;
import cn.obdara.common.component.editor.CustomEditor;
import cn.obdara.utils.data.Bundle;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MySoftWrapsAction extends BaseAction implements DumbAware {

    private final List<CustomEditor> panelList;
    /**
     * Starts true, so the first click turns soft wraps off.
     */
    private Boolean isSelect = true;


    public MySoftWrapsAction(List<CustomEditor> panelList) {
        this.panelList = panelList;
        getTemplatePresentation().setText(Bundle.getString("base.soft.wrap"));
        getTemplatePresentation().setIcon(AllIcons.Actions.ToggleSoftWrap);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getData(CommonDataKeys.PROJECT);
        // Without a project the flag is left unchanged.
        if (project == null) {
            return;
        }
        isSelect = !isSelect;

        panelList.forEach(item->{
            Editor editor = item.getEditor();
            // Skips panels whose editor does not exist yet. They get nothing from this click.
            if(editor == null){
                return;
            }
            EditorSettings settings = editor.getSettings();
            settings.setUseSoftWraps(isSelect);
        });
    }
}
