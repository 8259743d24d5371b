// Stand-in of the IntelliJ Platform: WriteCommandAction. Write commands run on the event thread.
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public abstract class WriteCommandAction<T> {
    /**
     * No undoable command or write lock wraps the runnable here, unlike the platform's version.
     */
    public static void runWriteCommandAction(Project project, Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
