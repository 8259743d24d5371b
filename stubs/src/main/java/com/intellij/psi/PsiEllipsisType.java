// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiEllipsisType.
package com.intellij.psi;

public class PsiEllipsisType extends PsiArrayType {
    public PsiEllipsisType(PsiType componentType) {
        super(componentType);
    }

    @Override
    public String getCanonicalText() {
        return getComponentType().getCanonicalText() + "...";
    }
}
