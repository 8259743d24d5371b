// Stand-in of the IntelliJ Platform: com.intellij.psi.PsiManager.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import standin.psi.JavaProjectModel;

public abstract class PsiManager {
    public static PsiManager getInstance(Project project) {
        return JavaProjectModel.getInstance(project).getPsiManager();
    }

    public abstract PsiFile findFile(VirtualFile file);
}
