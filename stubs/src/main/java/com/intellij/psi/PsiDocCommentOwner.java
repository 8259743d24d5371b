// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiDocCommentOwner.
package com.intellij.psi;

import com.intellij.psi.javadoc.PsiDocComment;

public interface PsiDocCommentOwner extends PsiMember {
    PsiDocComment getDocComment();
}
