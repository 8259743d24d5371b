// Stand-in of the IntelliJ Platform: ProgressManager. A task runs in its own background thread.
package com.intellij.openapi.progress;

import standin.ProgressIndicatorImpl;

public abstract class ProgressManager {
    private static final ProgressManager INSTANCE = new ProgressManager() {
    };

    public static ProgressManager getInstance() {
        return INSTANCE;
    }

    /**
     * A throwable is only printed here, while the platform hands it to the task's onThrowable.
     */
    public void run(Task task) {
        ProgressIndicatorImpl indicator = new ProgressIndicatorImpl(task.getTitle());
        Thread thread = new Thread(() -> {
            try {
                task.run(indicator);
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                indicator.finish();
            }
        }, "Task: " + task.getTitle());
        thread.setDaemon(true);
        thread.start();
    }
}
