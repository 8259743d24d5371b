// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiModifier.
package com.intellij.psi;

public interface PsiModifier {
    String PUBLIC = "public";
    String PRIVATE = "private";
    String STATIC = "static";
    String ABSTRACT = "abstract";
    String FINAL = "final";
    String TRANSIENT = "transient";
}
