/*
 * Toolbar refresh action, dumb-aware so it can run while the IDE is indexing, that asks the custom
 * tool window to rebuild its view.
 */
package cn.obdara.window.manual.action;

import cn.obdara.utils.IconUtil;
import cn.obdara.utils.data.Bundle;
import cn.obdara.window.WindowFactory;
import cn.obdara.window.manual.CustomWindow;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.DumbAwareAction;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class CustomRefreshAction extends DumbAwareAction {


    public CustomRefreshAction() {
        getTemplatePresentation().setText(Bundle.getString("action.Refresh.text"));
        getTemplatePresentation().setIcon(IconUtil.REFRESH);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // Saves every open document to disk first, so the refresh sees current editor contents
        // rather than unsaved changes.
        FileDocumentManager.getInstance().saveAllDocuments();
        CustomWindow toolWindow = WindowFactory.getCustomWindow(e.getProject());
        // With no custom window open, the documents are still saved but nothing is rebuilt.
        if (Objects.isNull(toolWindow)) return;
        toolWindow.refreshWindow();
    }


}
