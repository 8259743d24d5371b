// Stand-in of the IntelliJ Platform: com.intellij.pom.Navigatable.
package com.intellij.pom;

public interface Navigatable {
    void navigate(boolean requestFocus);

    default boolean canNavigate() {
        return true;
    }

    default boolean canNavigateToSource() {
        return canNavigate();
    }
}
