// Stand-in of the IntelliJ Platform: LineMarkerProvider (the start's editor asks it for every leaf).
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;

public interface LineMarkerProvider {
    LineMarkerInfo<?> getLineMarkerInfo(PsiElement element);
}
