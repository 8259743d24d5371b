// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiClassOwner.
package com.intellij.psi;

public interface PsiClassOwner extends PsiFile {
    PsiClass[] getClasses();
}
