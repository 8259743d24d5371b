// Stand-in of the IntelliJ Platform: com.intellij.psi.NavigatablePsiElement.
package com.intellij.psi;

import com.intellij.pom.Navigatable;

public interface NavigatablePsiElement extends PsiElement, Navigatable {
}
