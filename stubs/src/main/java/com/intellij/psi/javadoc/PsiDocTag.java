// Stand-in of the IntelliJ Platform: com.intellij.psi.javadoc.PsiDocTag.
package com.intellij.psi.javadoc;

import com.intellij.psi.PsiElement;

public interface PsiDocTag extends PsiElement {
}
