// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiTypeParameter.
package com.intellij.psi;

public interface PsiTypeParameter extends PsiClass {
    PsiTypeParameter[] EMPTY_ARRAY = new PsiTypeParameter[0];
}
