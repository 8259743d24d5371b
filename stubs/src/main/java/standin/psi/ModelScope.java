// Stand-in of the IntelliJ Platform's search scopes: the project, or some of its modules, with or
// without the libraries.
package standin.psi;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Set;

final class ModelScope extends GlobalSearchScope {
    private final JavaProjectModel model;
    private final Set<Module> modules;
    private final boolean libraries;
    private final String displayName;

    /** modules null means every file of the project. */
    ModelScope(JavaProjectModel model, Set<Module> modules, boolean libraries, String displayName) {
        this.model = model;
        this.modules = modules;
        this.libraries = libraries;
        this.displayName = displayName;
    }

    /**
     * libraries plays no part here, while the platform's library scopes also take in library
     * files.
     */
    boolean contains(VirtualFile file) {
        if (modules == null) {
            return model.isInProject(file);
        }
        Module module = model.findModule(file);
        return module != null && modules.contains(module);
    }

    boolean isSearchInLibraries() {
        return libraries;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }
}
