// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiFile.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile extends PsiElement {
    VirtualFile getVirtualFile();

    PsiElement findElementAt(int offset);
}
