// Stand-in of the IntelliJ Platform: Application (implemented by standin.ApplicationImpl).
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;

public interface Application extends ComponentManager {
    void invokeLater(Runnable runnable);

    void invokeLater(Runnable runnable, ModalityState state);
}
