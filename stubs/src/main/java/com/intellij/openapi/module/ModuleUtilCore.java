// Stand-in of the IntelliJ Platform: com.intellij.openapi.module.ModuleUtilCore.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import standin.psi.JavaProjectModel;

public class ModuleUtilCore {
    /**
     * An element with no containing file, such as a directory, gives null here; the platform also
     * resolves file-system items such as directories.
     */
    public static Module findModuleForPsiElement(PsiElement element) {
        PsiFile file = element.getContainingFile();
        VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
        return virtualFile == null ? null : findModuleForFile(virtualFile, element.getProject());
    }

    public static Module findModuleForFile(VirtualFile file, Project project) {
        return JavaProjectModel.getInstance(project).findModule(file);
    }
}
