// Stand-in of the IntelliJ Platform: DumbAware marker.
package com.intellij.openapi.project;

public interface DumbAware {
}
