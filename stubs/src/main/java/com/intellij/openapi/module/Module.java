// Stand-in of the IntelliJ Platform: com.intellij.openapi.module.Module (standin.psi.ModuleImpl is
// the stand-in's module: one per folder with a pom.xml).
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

public interface Module {
    String getName();

    Project getProject();

    boolean isDisposed();

    GlobalSearchScope getModuleScope();

    GlobalSearchScope getModuleWithLibrariesScope();

    GlobalSearchScope getModuleWithDependenciesAndLibrariesScope(boolean includeTests);
}
