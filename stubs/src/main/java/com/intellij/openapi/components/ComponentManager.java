// Stand-in of the IntelliJ Platform: ComponentManager (service lookup).
package com.intellij.openapi.components;

public interface ComponentManager {
    <T> T getService(Class<T> serviceClass);
}
