// Stand-in of the IntelliJ Platform: ToolWindowManager (one per project, standin.ToolWindowManagerImpl).
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

import standin.ToolWindowManagerImpl;

public abstract class ToolWindowManager {
    public static ToolWindowManager getInstance(Project project) {
        return project.getService(ToolWindowManagerImpl.class);
    }

    public abstract ToolWindow getToolWindow(String id);
}
