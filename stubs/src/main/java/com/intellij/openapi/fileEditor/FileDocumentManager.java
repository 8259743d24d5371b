// Stand-in of the IntelliJ Platform: FileDocumentManager (saves the start's open editor).
package com.intellij.openapi.fileEditor;

import standin.Ide;

public abstract class FileDocumentManager {
    private static final FileDocumentManager INSTANCE = new FileDocumentManager() {
    };

    public static FileDocumentManager getInstance() {
        return INSTANCE;
    }

    public void saveAllDocuments() {
        Ide.saveDocuments();
    }
}
