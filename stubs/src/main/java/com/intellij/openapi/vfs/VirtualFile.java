// Stand-in of the IntelliJ Platform: com.intellij.openapi.vfs.VirtualFile (the stand-in's files are
// standin.psi.LocalVirtualFile, over java.io.File).
package com.intellij.openapi.vfs;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

public abstract class VirtualFile {
    protected VirtualFile() {
    }

    public abstract String getName();

    public abstract String getPath();

    public abstract boolean isDirectory();

    public abstract boolean isValid();

    public abstract VirtualFile[] getChildren();

    public abstract byte[] contentsToByteArray() throws IOException;

    public String getExtension() {
        String name = getName();
        int index = name.lastIndexOf('.');
        return index < 0 ? null : name.substring(index + 1);
    }

    public boolean exists() {
        return isValid();
    }

    /**
     * This always builds the path from getPath(), while the platform throws for files outside the
     * local file system.
     */
    public Path toNioPath() {
        return Paths.get(getPath());
    }

    public VirtualFile findChild(String name) {
        for (VirtualFile child : getChildren()) {
            if (child.getName().equals(name)) {
                return child;
            }
        }
        return null;
    }
}
