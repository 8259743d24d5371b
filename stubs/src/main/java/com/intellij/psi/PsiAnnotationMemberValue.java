// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiAnnotationMemberValue.
package com.intellij.psi;

public interface PsiAnnotationMemberValue extends PsiElement {
}
