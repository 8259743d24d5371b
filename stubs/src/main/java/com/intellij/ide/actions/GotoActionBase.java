// Stand-in of the IntelliJ Platform: GotoActionBase: an action that opens a ChooseByNamePopup over
// a model; its callback may add a filter to the popup and gets the chosen element.
package com.intellij.ide.actions;

import com.intellij.ide.util.gotoByName.ChooseByNameFilter;
import com.intellij.ide.util.gotoByName.ChooseByNameModel;
import com.intellij.ide.util.gotoByName.ChooseByNamePopup;
import com.intellij.ide.util.gotoByName.ChooseByNamePopupComponent;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.ModalityState;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import standin.Ide;

public abstract class GotoActionBase extends AnAction {
    @Override
    public void actionPerformed(AnActionEvent e) {
        gotoActionPerformed(e);
    }

    protected abstract void gotoActionPerformed(AnActionEvent e);

    /** the file of the event, else the file in the editor */
    public static PsiElement getPsiContext(AnActionEvent e) {
        PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
        return file != null ? file : Ide.getEditorFile(e.getProject());
    }

    protected <T> void showNavigationPopup(AnActionEvent e, ChooseByNameModel model, GotoActionCallback<T> callback) {
        ChooseByNamePopup popup = ChooseByNamePopup.createPopup(e.getProject(), model, getPsiContext(e));
        callback.createFilter(popup);
        popup.invoke(new ChooseByNamePopupComponent.Callback() {
            @Override
            public void elementChosen(Object element) {
                callback.elementChosen(popup, element);
            }
        }, ModalityState.defaultModalityState(), true);
    }

    protected abstract static class GotoActionCallback<T> {
        protected ChooseByNameFilter<T> createFilter(ChooseByNamePopup popup) {
            return null;
        }

        public abstract void elementChosen(ChooseByNamePopup popup, Object element);
    }
}
