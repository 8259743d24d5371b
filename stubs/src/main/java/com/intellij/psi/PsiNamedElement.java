// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiNamedElement.
package com.intellij.psi;

public interface PsiNamedElement extends PsiElement {
    String getName();
}
