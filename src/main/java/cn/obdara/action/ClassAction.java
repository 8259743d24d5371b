/*
 * Base for class actions: update shows the action only when the context element is a PsiClass,
 * storing it in psiClass for the subclasses' actionPerformed.
 */
package cn.obdara.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public abstract class ClassAction extends BaseAction {
    protected PsiClass psiClass;

    @Override
    public void update(@NotNull AnActionEvent e) {
        PsiElement psiElement = e.getData(CommonDataKeys.PSI_ELEMENT);
        if (psiElement instanceof PsiClass) {
            psiClass = (PsiClass) psiElement;
            e.getPresentation().setVisible(true);
        } else {
            // psiClass is not cleared here, so it keeps the last class seen.
            e.getPresentation().setVisible(false);
        }
    }
}
