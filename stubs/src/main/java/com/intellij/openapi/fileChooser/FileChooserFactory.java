// Stand-in of the IntelliJ Platform: FileChooserFactory (the save dialog is a JFileChooser).
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFileWrapper;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import standin.Ide;

public abstract class FileChooserFactory {
    private static final FileChooserFactory INSTANCE = new FileChooserFactory() {
    };

    public static FileChooserFactory getInstance() {
        return INSTANCE;
    }

    public FileSaverDialog createSaveFileDialog(FileSaverDescriptor descriptor, Project project) {
        return (baseDir, filename) -> {
            JFileChooser chooser = new JFileChooser(baseDir != null ? new File(baseDir.getPath())
                    : project != null ? new File(project.getBasePath()) : null);
            chooser.setDialogTitle(descriptor.getTitle());
            chooser.setApproveButtonToolTipText(descriptor.getDescription());
            if (descriptor.getFileExtensions().length > 0) {
                chooser.setFileFilter(new FileNameExtensionFilter(String.join(", ", descriptor.getFileExtensions()),
                        descriptor.getFileExtensions()));
            }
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
