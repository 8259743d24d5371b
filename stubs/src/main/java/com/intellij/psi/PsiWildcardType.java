// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiWildcardType.
package com.intellij.psi;

public class PsiWildcardType extends PsiType {
    private final boolean isExtending;
    private final PsiType bound;

    protected PsiWildcardType(boolean isExtending, PsiType bound) {
        this.isExtending = isExtending;
        this.bound = bound;
    }

    public PsiType getBound() {
        return bound;
    }

    public boolean isExtends() {
        return bound != null && isExtending;
    }

    @Override
    public String getCanonicalText() {
        return bound == null ? "?" : (isExtending ? "? extends " : "? super ") + bound.getCanonicalText();
    }
}
