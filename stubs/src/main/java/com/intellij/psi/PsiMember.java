// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiMember.
package com.intellij.psi;

public interface PsiMember extends PsiModifierListOwner, NavigatablePsiElement {
    PsiClass getContainingClass();
}
