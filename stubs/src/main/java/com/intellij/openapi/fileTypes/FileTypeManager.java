// Stand-in of the IntelliJ Platform: FileTypeManager. The stand-in knows file types by name only
// (its editor has no highlighting).
package com.intellij.openapi.fileTypes;

import java.util.Locale;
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
        if (PlainTextFileType.INSTANCE.getName().equals(fileTypeName)) {
            return PlainTextFileType.INSTANCE;
        }
        return types.computeIfAbsent(fileTypeName, name -> new FileType() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getDefaultExtension() {
                return name.toLowerCase(Locale.ROOT);
            }

            @Override
            public String toString() {
                return name;
            }
        });
    }
}
