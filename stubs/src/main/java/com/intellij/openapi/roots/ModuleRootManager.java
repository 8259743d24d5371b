// Stand-in of the IntelliJ Platform: com.intellij.openapi.roots.ModuleRootManager.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import standin.psi.ModuleImpl;

public abstract class ModuleRootManager {
    public static ModuleRootManager getInstance(Module module) {
        return ((ModuleImpl) module).getRootManager();
    }

    public abstract VirtualFile[] getSourceRoots();
}
