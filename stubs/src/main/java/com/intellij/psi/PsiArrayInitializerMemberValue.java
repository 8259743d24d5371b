// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiArrayInitializerMemberValue.
package com.intellij.psi;

public interface PsiArrayInitializerMemberValue extends PsiAnnotationMemberValue {
    PsiAnnotationMemberValue[] getInitializers();
}
