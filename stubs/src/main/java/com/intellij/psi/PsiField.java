// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiField.
package com.intellij.psi;

public interface PsiField extends PsiMember, PsiVariable, PsiDocCommentOwner {
    PsiField[] EMPTY_ARRAY = new PsiField[0];
}
