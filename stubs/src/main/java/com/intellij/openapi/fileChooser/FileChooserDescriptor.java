// Stand-in of the IntelliJ Platform: FileChooserDescriptor.
package com.intellij.openapi.fileChooser;

public class FileChooserDescriptor {
    private final boolean chooseFiles;
    private final boolean chooseFolders;
    private final boolean chooseMultiple;
    private String title;
    private String description;

    /**
     * The jar flags fold into chooseFiles and chooseJarContents is dropped; the platform's
     * descriptor keeps each flag, with its own getter.
     */
    public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars,
                                 boolean chooseJarsAsFiles, boolean chooseJarContents, boolean chooseMultiple) {
        this.chooseFiles = chooseFiles || chooseJars || chooseJarsAsFiles;
        this.chooseFolders = chooseFolders;
        this.chooseMultiple = chooseMultiple;
    }

    public boolean isChooseFiles() {
        return chooseFiles;
    }

    public boolean isChooseFolders() {
        return chooseFolders;
    }

    public boolean isChooseMultiple() {
        return chooseMultiple;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
