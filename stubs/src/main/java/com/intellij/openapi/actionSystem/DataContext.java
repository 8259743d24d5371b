// Stand-in of the IntelliJ Platform: DataContext.
package com.intellij.openapi.actionSystem;

@FunctionalInterface
public interface DataContext {
    Object getData(String dataId);

    default <T> T getData(DataKey<T> key) {
        return key.getData(this);
    }
}
