// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiPrimitiveType.
package com.intellij.psi;

public final class PsiPrimitiveType extends PsiType {
    private final String name;

    PsiPrimitiveType(String name) {
        this.name = name;
    }

    @Override
    public String getCanonicalText() {
        return name;
    }
}
