// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiParameter.
package com.intellij.psi;

public interface PsiParameter extends PsiVariable {
}
