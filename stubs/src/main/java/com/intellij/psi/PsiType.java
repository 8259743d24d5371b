// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiType.
package com.intellij.psi;

public abstract class PsiType {
    public static final PsiPrimitiveType BYTE = new PsiPrimitiveType("byte");
    public static final PsiPrimitiveType CHAR = new PsiPrimitiveType("char");
    public static final PsiPrimitiveType DOUBLE = new PsiPrimitiveType("double");
    public static final PsiPrimitiveType FLOAT = new PsiPrimitiveType("float");
    public static final PsiPrimitiveType INT = new PsiPrimitiveType("int");
    public static final PsiPrimitiveType LONG = new PsiPrimitiveType("long");
    public static final PsiPrimitiveType SHORT = new PsiPrimitiveType("short");
    public static final PsiPrimitiveType BOOLEAN = new PsiPrimitiveType("boolean");
    public static final PsiPrimitiveType VOID = new PsiPrimitiveType("void");

    public static final PsiType[] EMPTY_ARRAY = new PsiType[0];

    protected PsiType() {
    }

    public abstract String getCanonicalText();
}
