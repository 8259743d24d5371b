// Stand-in of the IntelliJ Platform's module: a folder of the project with a pom.xml (or the project
// folder), named by the pom's artifactId, with src/main/java and src/main/resources as source roots.
package standin.psi;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ModuleImpl implements Module {
    private final JavaProjectModel model;
    final File dir;
    private final String name;
    final Set<String> dependencies;
    volatile boolean disposed;
    private final ModuleRootManager rootManager = new ModuleRootManager() {
        @Override
        public VirtualFile[] getSourceRoots() {
            List<VirtualFile> roots = new ArrayList<>();
            for (File root : sourceRoots()) {
                roots.add(new LocalVirtualFile(root));
            }
            return roots.toArray(new VirtualFile[0]);
        }
    };

    ModuleImpl(JavaProjectModel model, File dir, String name, Set<String> dependencies) {
        this.model = model;
        this.dir = dir;
        this.name = name;
        this.dependencies = dependencies;
    }

    /** The existing source roots; the module folder itself when it has neither. */
    List<File> sourceRoots() {
        List<File> roots = new ArrayList<>();
        for (String path : new String[]{"src/main/java", "src/main/resources"}) {
            File root = new File(dir, path);
            if (root.isDirectory()) {
                roots.add(root);
            }
        }
        if (roots.isEmpty()) {
            roots.add(dir);
        }
        return roots;
    }

    public ModuleRootManager getRootManager() {
        return rootManager;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Project getProject() {
        return model.getProject();
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public GlobalSearchScope getModuleScope() {
        return new ModelScope(model, Set.of(this), false, "Module '" + name + "'");
    }

    @Override
    public GlobalSearchScope getModuleWithLibrariesScope() {
        return new ModelScope(model, Set.of(this), true, "Module '" + name + "' with libraries");
    }

    /**
     * includeTests is ignored, so the scope is the same either way, whereas the platform adds test
     * sources only when it is true.
     */
    @Override
    public GlobalSearchScope getModuleWithDependenciesAndLibrariesScope(boolean includeTests) {
        Set<Module> modules = new LinkedHashSet<>();
        collectDependencies(this, modules);
        return new ModelScope(model, modules, true, "Module '" + name + "' with dependencies and libraries");
    }

    private void collectDependencies(ModuleImpl module, Set<Module> result) {
        if (result.add(module)) {
            for (Module other : model.getModules()) {
                if (module.dependencies.contains(other.getName())) {
                    collectDependencies((ModuleImpl) other, result);
                }
            }
        }
    }
}
