// Stand-in of the IntelliJ Platform: BaseComponent (legacy components).
package com.intellij.openapi.components;

public interface BaseComponent {
    default void initComponent() {
    }
}
