// Stand-in of the IntelliJ Platform: AnActionButtonRunnable.
package com.intellij.ui;

@FunctionalInterface
public interface AnActionButtonRunnable {
    void run(AnActionButton button);
}
