// Stand-in of the IntelliJ Platform: Project (implemented by standin.ProjectImpl).
package com.intellij.openapi.project;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.util.messages.MessageBus;

public interface Project extends ComponentManager, Disposable {
    String getName();

    String getBasePath();

    MessageBus getMessageBus();

    boolean isDisposed();
}
