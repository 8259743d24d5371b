// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiReferenceExpression.
package com.intellij.psi;

public interface PsiReferenceExpression extends PsiExpression {
    String getReferenceName();
}
