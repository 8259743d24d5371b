// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiArrayType.
package com.intellij.psi;

public class PsiArrayType extends PsiType {
    private final PsiType componentType;

    public PsiArrayType(PsiType componentType) {
        this.componentType = componentType;
    }

    public PsiType getComponentType() {
        return componentType;
    }

    @Override
    public String getCanonicalText() {
        return componentType.getCanonicalText() + "[]";
    }
}
