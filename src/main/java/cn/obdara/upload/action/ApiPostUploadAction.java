/*
 * Menu action that saves all open documents and then uploads the APIs picked from the event's
 * editor or file selection; update only sets the localized menu text.
 */
package cn.obdara.upload.action;

import cn.obdara.action.BaseAction;
import cn.obdara.utils.data.Bundle;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileEditor.FileDocumentManager;

import org.jetbrains.annotations.NotNull;

public class ApiPostUploadAction extends BaseAction {

    @Override
    public void actionPerformed(@NotNull AnActionEvent event) {
        // Saving first makes the parser read the edited text, not what was last written to disk.
        FileDocumentManager.getInstance().saveAllDocuments();
        UploadAction uploadAction = new UploadAction(event);
        uploadAction.upload();
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        e.getPresentation().setText(Bundle.getString("action.upload.to.apipostv2.text"));
    }
}
