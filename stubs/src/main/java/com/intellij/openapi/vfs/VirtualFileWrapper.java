// Stand-in of the IntelliJ Platform: com.intellij.openapi.vfs.VirtualFileWrapper.
package com.intellij.openapi.vfs;

import standin.psi.LocalVirtualFile;

import java.io.File;

public class VirtualFileWrapper {
    private final File file;

    public VirtualFileWrapper(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public VirtualFile getVirtualFile() {
        return file.exists() ? new LocalVirtualFile(file) : null;
    }
}
