// Stand-in of the IntelliJ Platform: ApplicationManager.
package com.intellij.openapi.application;

import standin.ApplicationImpl;

public class ApplicationManager {
    public static Application getApplication() {
        return ApplicationImpl.getInstance();
    }
}
