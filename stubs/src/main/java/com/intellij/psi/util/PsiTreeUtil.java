// Stand-in of the IntelliJ Platform: com.intellij.psi.util.PsiTreeUtil.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class PsiTreeUtil {
    @SafeVarargs
    @SuppressWarnings("unchecked")
    public static <T extends PsiElement> T getContextOfType(PsiElement element, Class<? extends T>... classes) {
        // Climbs by getParent, where the platform's version climbs by getContext.
        PsiElement current = element == null ? null : element.getParent();
        while (current != null) {
            for (Class<? extends T> cls : classes) {
                if (cls.isInstance(current)) {
                    return (T) current;
                }
            }
            if (current instanceof PsiFile) {
                return null;
            }
            current = current.getParent();
        }
        return null;
    }
}
