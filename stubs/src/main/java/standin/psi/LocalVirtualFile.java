// Stand-in of the IntelliJ Platform's local VirtualFile: a file of the disk, over java.io.File.
package standin.psi;

import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

public class LocalVirtualFile extends VirtualFile {
    private final File file;

    public LocalVirtualFile(File file) {
        this.file = file.toPath().toAbsolutePath().normalize().toFile();
    }

    public File getFile() {
        return file;
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public String getPath() {
        return file.getPath().replace(File.separatorChar, '/');
    }

    @Override
    public boolean isDirectory() {
        return file.isDirectory();
    }

    @Override
    public boolean isValid() {
        return file.exists();
    }

    @Override
    public VirtualFile[] getChildren() {
        File[] files = file.listFiles();
        if (files == null) {
            return new VirtualFile[0];
        }
        Arrays.sort(files, Comparator.comparing(File::getName));
        // These are new objects on each call, unlike the platform's one object per file, so
        // compare them with equals.
        return Arrays.stream(files).map(LocalVirtualFile::new).toArray(VirtualFile[]::new);
    }

    @Override
    public byte[] contentsToByteArray() throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LocalVirtualFile other && other.file.equals(file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }
}
