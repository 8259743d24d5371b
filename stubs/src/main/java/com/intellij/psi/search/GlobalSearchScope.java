// Stand-in of the IntelliJ Platform: com.intellij.psi.search.GlobalSearchScope (standin.psi.ModelScope
// implements the project and module scopes).
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import standin.psi.JavaProjectModel;

public abstract class GlobalSearchScope extends SearchScope {
    public static GlobalSearchScope allScope(Project project) {
        return JavaProjectModel.getInstance(project).allScope();
    }
}
