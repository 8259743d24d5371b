// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiClassType.
package com.intellij.psi;

public abstract class PsiClassType extends PsiType {
    public static final PsiClassType[] EMPTY_ARRAY = new PsiClassType[0];

    protected PsiClassType() {
    }

    public abstract PsiClass resolve();

    public abstract PsiType[] getParameters();
}
