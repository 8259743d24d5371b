// Stand-in of the IntelliJ Platform: FileChooser (a JFileChooser; the callback runs before return).
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileWrapper;
import com.intellij.util.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;

import standin.Ide;

public final class FileChooser {
    private FileChooser() {
    }

    /**
     * The toSelect argument and the descriptor's description are ignored, and the dialog opens at
     * the project base path; the platform's chooser preselects toSelect.
     */
    public static void chooseFiles(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect,
                                   Consumer<? super List<VirtualFile>> callback) {
        JFileChooser chooser = new JFileChooser(project != null ? new File(project.getBasePath()) : null);
        chooser.setDialogTitle(descriptor.getTitle());
        chooser.setMultiSelectionEnabled(descriptor.isChooseMultiple());
        chooser.setFileSelectionMode(descriptor.isChooseFiles() && descriptor.isChooseFolders()
                ? JFileChooser.FILES_AND_DIRECTORIES
                : descriptor.isChooseFolders() ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
        if (chooser.showOpenDialog(Ide.getFrame(project)) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File[] files = descriptor.isChooseMultiple() ? chooser.getSelectedFiles() : new File[]{chooser.getSelectedFile()};
        List<VirtualFile> chosen = new ArrayList<>();
        for (File file : files) {
            VirtualFile vf = new VirtualFileWrapper(file).getVirtualFile();
            if (vf != null) {
                chosen.add(vf);
            }
        }
        if (!chosen.isEmpty()) {
            callback.consume(chosen);
        }
    }
}
