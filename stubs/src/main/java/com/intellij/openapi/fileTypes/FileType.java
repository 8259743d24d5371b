// Stand-in of the IntelliJ Platform: FileType (the stand-in's editors have no highlighting, so a
// file type is only passed around).
package com.intellij.openapi.fileTypes;

public interface FileType {
}
