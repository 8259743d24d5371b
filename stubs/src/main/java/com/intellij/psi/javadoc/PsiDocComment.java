// Stand-in of the IntelliJ Platform: com.intellij.psi.javadoc.PsiDocComment.
package com.intellij.psi.javadoc;

import com.intellij.psi.PsiElement;

public interface PsiDocComment extends PsiElement {
    PsiElement[] getDescriptionElements();

    PsiDocTag[] findTagsByName(String name);
}
