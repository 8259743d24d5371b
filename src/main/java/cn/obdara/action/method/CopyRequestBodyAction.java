/*
 * Copies the raw request body of the selected method to the clipboard and shows a confirmation
 * balloon. The body comes from the parameters that Spring.getAllParameter extracts from the
 * method, not from apiServices, so only the visibility decision depends on update.
 */
package cn.obdara.action.method;

import cn.obdara.entity.MyParameter;
import cn.obdara.utils.PopupBalloon;
import cn.obdara.utils.data.Bundle;
import cn.obdara.utils.scanner.framework.Spring;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;

import java.awt.datatransfer.StringSelection;

public class CopyRequestBodyAction extends AnnotatedMethodAction {
    public CopyRequestBodyAction() {
        getTemplatePresentation().setText(Bundle.getString("action.Copy.Body.text"));
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        PsiElement psiElement = e.getData(CommonDataKeys.PSI_ELEMENT);
        // Any other element type, including null, falls through and nothing is copied.
        if (psiElement instanceof PsiMethod psiMethod) {
            MyParameter allParameter = Spring.getInstance().getAllParameter(psiMethod);
            String raw = allParameter.getBody().getRaw();
            CopyPasteManager.getInstance().setContents(new StringSelection(raw));

            Editor editor = e.getData(CommonDataKeys.EDITOR);
            PopupBalloon.showPopupBalloon(Bundle.getString("action.Copy.Body.Success.text"), editor);
        }
    }
}
