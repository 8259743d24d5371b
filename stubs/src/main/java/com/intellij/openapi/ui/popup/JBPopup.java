// Stand-in of the IntelliJ Platform: JBPopup.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.project.Project;

import java.awt.Component;

public interface JBPopup {
    void showUnderneathOf(Component component);

    void showCenteredInCurrentWindow(Project project);
}
