// Stand-in of the IntelliJ Platform: com.intellij.psi.impl.java.stubs.index.JavaAnnotationIndex
// (the stand-in's index is the one of standin.psi.JavaProjectModel).
package com.intellij.psi.impl.java.stubs.index;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.search.GlobalSearchScope;
import standin.psi.JavaProjectModel;

import java.util.Collection;

public class JavaAnnotationIndex {
    private static final JavaAnnotationIndex INSTANCE = new JavaAnnotationIndex();

    public static JavaAnnotationIndex getInstance() {
        return INSTANCE;
    }

    public Collection<PsiAnnotation> get(String shortName, Project project, GlobalSearchScope scope) {
        return JavaProjectModel.getInstance(project).findAnnotations(shortName, scope);
    }
}
