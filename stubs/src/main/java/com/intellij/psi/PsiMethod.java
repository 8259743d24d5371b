// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiMethod.
package com.intellij.psi;

public interface PsiMethod extends PsiNamedElement, PsiDocCommentOwner, PsiTypeParameterListOwner {
    PsiMethod[] EMPTY_ARRAY = new PsiMethod[0];

    PsiType getReturnType();

    PsiParameterList getParameterList();

    PsiMethod[] findSuperMethods();
}
