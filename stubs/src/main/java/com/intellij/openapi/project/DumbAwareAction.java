// Stand-in of the IntelliJ Platform: DumbAwareAction.
package com.intellij.openapi.project;

import com.intellij.openapi.actionSystem.AnAction;

public abstract class DumbAwareAction extends AnAction implements DumbAware {
    protected DumbAwareAction() {
    }

    protected DumbAwareAction(String text) {
        super(text);
    }
}
