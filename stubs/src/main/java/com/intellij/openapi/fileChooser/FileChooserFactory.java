// Stand-in of the IntelliJ Platform: FileChooserFactory (the save dialog is a JFileChooser).
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFileWrapper;

import java.io.File;

import javax.swing.JFileChooser;

import standin.Ide;

public abstract class FileChooserFactory {
    private static final FileChooserFactory INSTANCE = new FileChooserFactory() {
    };

    public static FileChooserFactory getInstance() {
        return INSTANCE;
    }

    public FileSaverDialog createSaveFileDialog(FileSaverDescriptor descriptor, Project project) {
        // The baseDir argument is ignored, and the dialog opens at the project base path; the
        // platform's saver starts in baseDir.
        return (baseDir, filename) -> {
            JFileChooser chooser = new JFileChooser(project != null ? new File(project.getBasePath()) : null);
            chooser.setDialogTitle(descriptor.getTitle());
            chooser.setApproveButtonToolTipText(descriptor.getDescription());
            if (filename != null) {
                chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), filename));
            }
            if (chooser.showSaveDialog(Ide.getFrame(project)) != JFileChooser.APPROVE_OPTION) {
                return null;
            }
            return new VirtualFileWrapper(chooser.getSelectedFile());
        };
    }
}
