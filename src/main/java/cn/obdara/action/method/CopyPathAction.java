/*
 * Copies the request paths of the selected method, as resolved into apiServices during update, to
 * the clipboard as one space-separated string, then shows a confirmation balloon.
 */
package cn.obdara.action.method;

import cn.obdara.common.component.tree.beans.ApiService;
import cn.obdara.utils.PopupBalloon;
import cn.obdara.utils.data.Bundle;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;

import java.awt.datatransfer.StringSelection;
import java.util.stream.Collectors;

public class CopyPathAction extends AnnotatedMethodAction {

    public CopyPathAction() {
        getTemplatePresentation()
                .setText(Bundle.getString("action.Copy.Path.text"));
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        PsiElement psiElement = e.getData(CommonDataKeys.PSI_ELEMENT);

        PsiMethod psiMethod = (PsiMethod) psiElement;
        // Returns without copying when no element is in the event context.
        if (psiMethod == null) {
            return;
        }

        // Example: mappings /a and /b yield the string "/a /b"; the paths carry no host prefix.
        String paths = apiServices.stream().map(ApiService::getPath).collect(Collectors.joining(" "));

        CopyPasteManager.getInstance().setContents(new StringSelection(paths));

        PopupBalloon.showPopupBalloon(Bundle.getString("action.CopyPath.success"), editor);

    }
}
