// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiTypeParameterListOwner.
package com.intellij.psi;

public interface PsiTypeParameterListOwner extends PsiMember {
    PsiTypeParameter[] getTypeParameters();
}
