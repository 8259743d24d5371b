/*
 * Copies the query parameters of the selected method to the clipboard as a single string and shows
 * a confirmation balloon. Unlike the path actions, it ignores apiServices and rebuilds the
 * parameters from the method itself through Spring.getAllParameter. It formats the query part with
 * ApiParser.getParams, the same formatting CopyFullUrlAction appends after '?'.
 */
package cn.obdara.action.method;

import cn.obdara.entity.MyParameter;
import cn.obdara.utils.PopupBalloon;
import cn.obdara.utils.data.Bundle;
import cn.obdara.utils.parser.ApiParser;
import cn.obdara.utils.scanner.framework.Spring;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;

import java.awt.datatransfer.StringSelection;

public class CopyQueryParamAction extends AnnotatedMethodAction {

    public CopyQueryParamAction() {
        getTemplatePresentation().setText(Bundle.getString("action.CopyQueryParam.text"));
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        PsiElement psiElement = e.getData(CommonDataKeys.PSI_ELEMENT);
        // Stays null for elements that are not methods, which makes the action do nothing.
        PsiMethod psiMethod = null;
        if (psiElement instanceof PsiMethod) {
            psiMethod = (PsiMethod) psiElement;
        }
        if (psiMethod != null) {
            MyParameter allParameter = Spring.getInstance().getAllParameter(psiMethod);
            String params = ApiParser.getParams(allParameter.getQuery());

            // The result is copied even when it is empty.
            CopyPasteManager.getInstance().setContents(new StringSelection(params));

            Editor editor = e.getData(CommonDataKeys.EDITOR);
            PopupBalloon.showPopupBalloon(Bundle.getString("action.CopyQueryParamSuccess.text"), editor);
        }
    }
}
