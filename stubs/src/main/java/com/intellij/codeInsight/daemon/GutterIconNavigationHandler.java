// Stand-in of the IntelliJ Platform: GutterIconNavigationHandler.
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;

import java.awt.event.MouseEvent;

@FunctionalInterface
public interface GutterIconNavigationHandler<T extends PsiElement> {
    void navigate(MouseEvent e, T elt);
}
