package cn.obdara.window.auto.action;

import cn.obdara.common.topic.RefreshServiceTreeTopic;
import cn.obdara.utils.IconUtil;
import cn.obdara.utils.data.Bundle;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.DumbAwareAction;

import org.jetbrains.annotations.NotNull;

/**
 * Rescans the project's APIs into the tree, usable while indexing is running.
 */
public class RefreshAction extends DumbAwareAction {

    /**
     * Text and icon are set once on the template presentation, which every place showing the
     * action starts from.
     */
    public RefreshAction() {
        getTemplatePresentation().setText(Bundle.getString("action.Refresh.text"));
        getTemplatePresentation().setIcon(IconUtil.REFRESH);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // Unsaved editor changes are flushed first so the scan reads current file contents.
        FileDocumentManager.getInstance().saveAllDocuments();
        // syncPublisher calls the subscribers on this thread before returning, so the rescan
        // starts from the contents saved above.
        e.getProject().getMessageBus().syncPublisher(RefreshServiceTreeTopic.TOPIC).refresh();
    }
}
