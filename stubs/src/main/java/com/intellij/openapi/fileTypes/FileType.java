// Stand-in of the IntelliJ Platform: FileType.
package com.intellij.openapi.fileTypes;

public interface FileType {
    String getName();

    String getDefaultExtension();
}
