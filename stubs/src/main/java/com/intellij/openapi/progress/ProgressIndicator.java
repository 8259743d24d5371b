// Stand-in of the IntelliJ Platform: ProgressIndicator (implemented by standin.ProgressIndicatorImpl).
package com.intellij.openapi.progress;

public interface ProgressIndicator {
    void setText(String text);

    void setIndeterminate(boolean indeterminate);

    boolean isCanceled();
}
