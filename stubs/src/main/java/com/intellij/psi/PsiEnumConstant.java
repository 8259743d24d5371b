// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiEnumConstant.
package com.intellij.psi;

public interface PsiEnumConstant extends PsiField {
}
