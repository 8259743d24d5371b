// Stand-in of the IntelliJ Platform: Task and Task.Backgroundable.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

public abstract class Task {
    protected String myTitle;

    protected Task(Project project, String title) {
        this.myTitle = title;
    }

    public abstract void run(ProgressIndicator indicator);

    public String getTitle() {
        return myTitle;
    }

    public abstract static class Backgroundable extends Task {
        public Backgroundable(Project project, String title) {
            super(project, title);
        }

        /**
         * canBeCancelled is ignored here, while the platform uses it to allow cancelling.
         */
        public Backgroundable(Project project, String title, boolean canBeCancelled) {
            super(project, title);
        }
    }
}
