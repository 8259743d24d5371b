// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiConstantEvaluationHelper.
package com.intellij.psi;

public abstract class PsiConstantEvaluationHelper {
    public abstract Object computeConstantExpression(PsiElement expression);
}
