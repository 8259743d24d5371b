// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiParameterList.
package com.intellij.psi;

public interface PsiParameterList extends PsiElement {
    PsiParameter[] getParameters();

    int getParametersCount();
}
