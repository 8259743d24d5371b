// Stand-in of the IntelliJ Platform: PersistentStateComponent (state kept by standin.ServiceContainer).
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {
    T getState();

    void loadState(T state);
}
