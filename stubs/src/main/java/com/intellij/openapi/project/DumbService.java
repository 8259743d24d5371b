// Stand-in of the IntelliJ Platform: DumbService. The stand-in never indexes, so it is always smart.
package com.intellij.openapi.project;

import com.intellij.openapi.application.ApplicationManager;

public abstract class DumbService {
    private static final DumbService INSTANCE = new DumbService() {
    };

    public static DumbService getInstance(Project project) {
        return INSTANCE;
    }

    /**
     * Runs without waiting for indexing to end, unlike the platform.
     */
    public void smartInvokeLater(Runnable runnable) {
        ApplicationManager.getApplication().invokeLater(runnable);
    }
}
