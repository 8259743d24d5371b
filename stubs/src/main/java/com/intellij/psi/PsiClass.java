// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiClass.
package com.intellij.psi;

public interface PsiClass extends PsiNamedElement, PsiDocCommentOwner, PsiTypeParameterListOwner {
    PsiClass[] EMPTY_ARRAY = new PsiClass[0];

    String getQualifiedName();

    boolean isInterface();

    boolean isEnum();

    PsiClassType[] getExtendsListTypes();

    PsiClass[] getSupers();

    PsiField[] getFields();

    PsiMethod[] getMethods();
}
