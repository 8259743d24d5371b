// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiJavaFile.
package com.intellij.psi;

public interface PsiJavaFile extends PsiClassOwner {
}
