// Stand-in of the IntelliJ Platform: com.intellij.openapi.module.ModuleManager.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import standin.psi.JavaProjectModel;

public abstract class ModuleManager {
    public static ModuleManager getInstance(Project project) {
        return JavaProjectModel.getInstance(project).getModuleManager();
    }

    public abstract Module[] getModules();

    public abstract Module findModuleByName(String name);
}
