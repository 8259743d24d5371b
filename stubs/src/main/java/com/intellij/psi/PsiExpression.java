// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiExpression.
package com.intellij.psi;

public interface PsiExpression extends PsiAnnotationMemberValue {
}
