// Stand-in of the IntelliJ Platform: Disposable.
package com.intellij.openapi;

public interface Disposable {
    void dispose();
}
