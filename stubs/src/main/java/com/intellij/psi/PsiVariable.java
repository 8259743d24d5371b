// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiVariable.
package com.intellij.psi;

public interface PsiVariable extends PsiModifierListOwner, PsiNamedElement {
    PsiType getType();
}
