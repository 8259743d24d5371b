// Stand-in of the IntelliJ Platform: FileTypeManager: one file type per name (the stand-in's
// editors have no highlighting).
package com.intellij.openapi.fileTypes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class FileTypeManager {
    private static final FileTypeManager INSTANCE = new FileTypeManager() {
    };
    private final Map<String, FileType> types = new ConcurrentHashMap<>();

    public static FileTypeManager getInstance() {
        return INSTANCE;
    }

    public FileType getStdFileType(String fileTypeName) {
        return types.computeIfAbsent(fileTypeName, name -> new FileType() {
        });
    }
}
