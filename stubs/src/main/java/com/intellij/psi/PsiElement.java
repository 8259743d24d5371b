// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiElement.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.search.GlobalSearchScope;

public interface PsiElement {
    PsiElement[] EMPTY_ARRAY = new PsiElement[0];

    Project getProject();

    Language getLanguage();

    PsiElement getParent();

    PsiFile getContainingFile();

    TextRange getTextRange();

    int getTextOffset();

    String getText();

    boolean isValid();

    GlobalSearchScope getResolveScope();
}
