// Stand-in of the IntelliJ Platform: FileSaverDescriptor.
package com.intellij.openapi.fileChooser;

public class FileSaverDescriptor extends FileChooserDescriptor {
    /**
     * The extensions are ignored here, unlike the platform.
     */
    public FileSaverDescriptor(String title, String description, String... extensions) {
        super(true, false, false, false, false, false);
        setTitle(title);
        setDescription(description);
    }
}
