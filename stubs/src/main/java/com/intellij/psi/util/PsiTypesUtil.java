// Stand-in of the IntelliJ Platform: com.intellij.psi.util.PsiTypesUtil.
package com.intellij.psi.util;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import standin.psi.ClassTypeImpl;

public class PsiTypesUtil {
    public static PsiClassType getClassType(PsiClass psiClass) {
        return ClassTypeImpl.of(psiClass);
    }
}
