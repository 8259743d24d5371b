// Stand-in of the IntelliJ Platform: PlainTextFileType.
package com.intellij.openapi.fileTypes;

public class PlainTextFileType implements FileType {
    public static final PlainTextFileType INSTANCE = new PlainTextFileType();
}
