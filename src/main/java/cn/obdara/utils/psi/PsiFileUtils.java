/*
 * Gathers the classes declared in files and folders chosen in the IDE: getPsiClassByVirtualFile
 * hands each entry to collect, which descends into folders depth first and asks the PsiManager for
 * each file's PSI, adding the classes to one list in visiting order.
 */
package cn.obdara.utils.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassOwner;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PsiFileUtils {

    private PsiFileUtils() {
    }

    /**
     * The top-level classes of the given files; directories are walked recursively.
     */
    public static List<PsiClass> getPsiClassByVirtualFile(Project project, VirtualFile[] virtualFiles) {
        List<PsiClass> classes = new ArrayList<>();
        PsiManager psiManager = PsiManager.getInstance(project);
        for (VirtualFile virtualFile : virtualFiles) {
            collect(psiManager, virtualFile, classes);
        }
        return classes;
    }

    private static void collect(PsiManager psiManager, VirtualFile virtualFile, List<PsiClass> classes) {
        if (virtualFile.isDirectory()) {
            for (VirtualFile child : virtualFile.getChildren()) {
                collect(psiManager, child, classes);
            }
            return;
        }
        // A file with no PSI, or whose PSI is not a class owner, such as a plain text file, adds
        // nothing and is skipped without error.
        PsiFile psiFile = psiManager.findFile(virtualFile);
        if (psiFile instanceof PsiClassOwner classOwner) {
            classes.addAll(Arrays.asList(classOwner.getClasses()));
        }
    }
}
