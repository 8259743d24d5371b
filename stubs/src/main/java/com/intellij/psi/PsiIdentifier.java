// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiIdentifier.
package com.intellij.psi;

public interface PsiIdentifier extends PsiElement {
}
