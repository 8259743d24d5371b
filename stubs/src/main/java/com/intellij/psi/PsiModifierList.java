// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiModifierList.
package com.intellij.psi;

public interface PsiModifierList extends PsiElement {
    PsiAnnotation[] getAnnotations();
}
