// Stand-in of the IntelliJ Platform: com.intellij.psi.JavaPsiFacade.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import standin.psi.JavaProjectModel;

public abstract class JavaPsiFacade {
    public static JavaPsiFacade getInstance(Project project) {
        return JavaProjectModel.getInstance(project).getJavaPsiFacade();
    }

    public abstract PsiClass findClass(String qualifiedName, GlobalSearchScope scope);

    public abstract PsiConstantEvaluationHelper getConstantEvaluationHelper();
}
