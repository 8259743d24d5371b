// Stand-in of the IntelliJ Platform: ShowSettingsUtil. Opens a registered configurable in a
// dialog with OK, Apply and Cancel.
package com.intellij.openapi.options;

import com.intellij.openapi.project.Project;

import standin.SettingsDialog;

public abstract class ShowSettingsUtil {
    private static final ShowSettingsUtil INSTANCE = new ShowSettingsUtil() {
    };

    public static ShowSettingsUtil getInstance() {
        return INSTANCE;
    }

    public <T extends Configurable> void showSettingsDialog(Project project, Class<T> configurableClass) {
        SettingsDialog.show(project, configurableClass.getName());
    }
}
