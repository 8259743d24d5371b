// Stand-in of the IntelliJ Platform's project model and Java PSI for one project: its modules (one per
// folder with a pom.xml, else the project folder), its files, and the PSI of its .java files parsed
// with JavaParser, with the class and annotation indexes built from them.
package standin.psi;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiConstantEvaluationHelper;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class JavaProjectModel {
    private static final Set<String> SKIPPED_DIRS = Set.of("target", "build", "out", "node_modules");

    private final Project project;
    private final File baseDir;
    private volatile List<ModuleImpl> modules = List.of();
    private volatile Map<File, JpFile> files = Map.of();
    private final Map<File, JpFile> otherFiles = new ConcurrentHashMap<>();
    private volatile Map<String, PsiClass> classes = Map.of();
    private volatile Map<String, List<PsiAnnotation>> annotations = Map.of();
    private final Map<String, Optional<PsiClass>> libClasses = new ConcurrentHashMap<>();
    private final Map<Class<?>, LibClass> byClass = new ConcurrentHashMap<>();

    private final ModuleManager moduleManager = new ModuleManager() {
        @Override
        public Module[] getModules() {
            return JavaProjectModel.this.getModules();
        }

        @Override
        public Module findModuleByName(String name) {
            return modules.stream().filter(m -> m.getName().equals(name)).findFirst().orElse(null);
        }
    };

    private final PsiManager psiManager = new PsiManager() {
        @Override
        public PsiFile findFile(VirtualFile file) {
            // Only .java files behind a LocalVirtualFile get PSI here; IntelliJ's
            // PsiManager.findFile also gives a PsiFile for other files that are not directories.
            return findPsiFile(file);
        }
    };

    private final JavaPsiFacade javaPsiFacade = new JavaPsiFacade() {
        @Override
        public PsiClass findClass(String qualifiedName, GlobalSearchScope scope) {
            PsiClass found = JavaProjectModel.this.findClass(qualifiedName);
            if (found == null || scope == null) {
                return found;
            }
            PsiFile file = found.getContainingFile();
            // Any scope other than this model's ModelScope fails here with a ClassCastException
            // (findAnnotations casts the same way), whereas IntelliJ's JavaPsiFacade.findClass
            // accepts any GlobalSearchScope.
            ModelScope modelScope = (ModelScope) scope;
            return file == null ? (modelScope.isSearchInLibraries() ? found : null) : (modelScope.contains(file.getVirtualFile()) ? found : null);
        }

        @Override
        public PsiConstantEvaluationHelper getConstantEvaluationHelper() {
            return new PsiConstantEvaluationHelper() {
                @Override
                public Object computeConstantExpression(PsiElement expression) {
                    return ConstantEvaluator.compute(expression);
                }
            };
        }
    };

    public JavaProjectModel(Project project) {
        this.project = project;
        this.baseDir = new File(project.getBasePath()).getAbsoluteFile().toPath().normalize().toFile();
        reload();
    }

    public static JavaProjectModel getInstance(Project project) {
        return project.getService(JavaProjectModel.class);
    }

    public Project getProject() {
        return project;
    }

    public Module[] getModules() {
        return modules.toArray(new Module[0]);
    }

    /** The file under the project folder, or null if it is outside the project or missing. */
    public VirtualFile findVirtualFile(File file) {
        File absolute = file.getAbsoluteFile().toPath().normalize().toFile();
        return absolute.exists() && absolute.toPath().startsWith(baseDir.toPath()) ? new LocalVirtualFile(absolute) : null;
    }

    /** The PSI of a .java file (parsed with JavaParser), null for other files. */
    public PsiFile findPsiFile(VirtualFile file) {
        if (!(file instanceof LocalVirtualFile local) || file.isDirectory() || !"java".equals(file.getExtension()) || !file.exists()) {
            return null;
        }
        JpFile found = files.get(local.getFile());
        if (found != null) {
            return found;
        }
        return otherFiles.computeIfAbsent(local.getFile(), f -> new JpFile(this, local, read(f), false));
    }

    /** The declaration whose name is at offset, as the IDE gives it for a caret there; null if none. */
    public PsiElement findTargetElement(PsiFile file, int offset) {
        if (file instanceof JpFile jpFile) {
            // Only the name identifiers of declarations match; a caret on a reference to a
            // declaration gives null here, where the IDE resolves the reference to its target.
            for (JpIdentifier identifier : jpFile.identifiers) {
                TextRange range = identifier.getTextRange();
                if (range.getStartOffset() <= offset && offset <= range.getEndOffset()) {
                    return identifier.getParent();
                }
            }
        }
        return null;
    }

    /** The name identifiers of the declarations of the file, in the order of the text. */
    public List<PsiElement> getLeafElements(PsiFile file) {
        if (!(file instanceof JpFile jpFile)) {
            return List.of();
        }
        return jpFile.identifiers.stream().sorted(Comparator.comparingInt(PsiElement::getTextOffset)).collect(Collectors.toList());
    }

    /** Re-reads the modules and files from the disk; the PSI of a changed file becomes invalid. */
    public synchronized void reload() {
        Map<File, ModuleImpl> oldModules = new HashMap<>();
        modules.forEach(m -> oldModules.put(m.dir, m));
        List<ModuleImpl> newModules = scanModules(oldModules);
        modules.stream().filter(m -> !newModules.contains(m)).forEach(m -> m.disposed = true);
        modules = newModules;

        Map<File, JpFile> oldFiles = new HashMap<>(files);
        oldFiles.putAll(otherFiles);
        otherFiles.clear();
        Map<File, JpFile> newFiles = new LinkedHashMap<>();
        for (ModuleImpl module : newModules) {
            for (File root : module.sourceRoots()) {
                for (File javaFile : walk(root, ".java")) {
                    if (findModule(javaFile) == module && !newFiles.containsKey(javaFile)) {
                        String text = read(javaFile);
                        JpFile old = oldFiles.get(javaFile);
                        newFiles.put(javaFile, old != null && old.indexed && old.text.equals(text) ? old
                                : new JpFile(this, new LocalVirtualFile(javaFile), text, true));
                    }
                }
            }
        }
        oldFiles.forEach((f, old) -> {
            if (newFiles.get(f) != old) {
                old.valid = false;
            }
        });
        files = newFiles;

        Map<String, PsiClass> classIndex = new HashMap<>();
        Map<String, List<PsiAnnotation>> annotationIndex = new HashMap<>();
        for (JpFile file : newFiles.values()) {
            for (PsiClass c : file.getClasses()) {
                indexClass(c, classIndex);
            }
            for (JpAnnotation annotation : file.annotations) {
                annotationIndex.computeIfAbsent(annotation.getShortName(), k -> new ArrayList<>()).add(annotation);
            }
        }
        classes = classIndex;
        annotations = annotationIndex;
    }

    private static void indexClass(PsiClass c, Map<String, PsiClass> index) {
        index.putIfAbsent(c.getQualifiedName(), c);
        for (PsiClass inner : ((ClassBase) c).getInnerClasses()) {
            indexClass(inner, index);
        }
    }

    private List<ModuleImpl> scanModules(Map<File, ModuleImpl> oldModules) {
        List<File> dirs = walk(baseDir, "pom.xml").stream().map(File::getParentFile).sorted().collect(Collectors.toList());
        if (dirs.isEmpty()) {
            dirs.add(baseDir);
        }
        List<ModuleImpl> result = new ArrayList<>();
        for (File dir : dirs) {
            Pom pom = Pom.read(new File(dir, "pom.xml"), dir.getName());
            ModuleImpl old = oldModules.get(dir);
            result.add(old != null && old.getName().equals(pom.artifactId) && old.dependencies.equals(pom.dependencies)
                    ? old : new ModuleImpl(this, dir, pom.artifactId, pom.dependencies));
        }
        return result;
    }

    /** The files under root whose name ends with suffix, in order, skipping hidden and build folders. */
    private static List<File> walk(File root, String suffix) {
        List<File> found = new ArrayList<>();
        try {
            Files.walkFileTree(root.toPath(), new SimpleFileVisitor<>() {
                @Override
                public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
                    String name = dir.getFileName() == null ? "" : dir.getFileName().toString();
                    boolean skip = !dir.equals(root.toPath()) && (name.startsWith(".") || SKIPPED_DIRS.contains(name));
                    return skip ? FileVisitResult.SKIP_SUBTREE : FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                    if (attrs.isRegularFile() && file.getFileName().toString().endsWith(suffix)) {
                        found.add(file.toFile());
                    }
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException e) {
            // an unreadable folder adds nothing
        }
        found.sort(null);
        return found;
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    // --- used by the stand-in's PSI, modules and scopes

    public ModuleManager getModuleManager() {
        return moduleManager;
    }

    public JavaPsiFacade getJavaPsiFacade() {
        return javaPsiFacade;
    }

    public PsiManager getPsiManager() {
        return psiManager;
    }

    /** The module owning the file: the one with the deepest folder holding it. */
    public Module findModule(VirtualFile file) {
        return file instanceof LocalVirtualFile local ? findModule(local.getFile()) : null;
    }

    private ModuleImpl findModule(File file) {
        Path path = file.getAbsoluteFile().toPath().normalize();
        ModuleImpl best = null;
        for (ModuleImpl module : modules) {
            if (path.startsWith(module.dir.toPath()) && (best == null || module.dir.toPath().getNameCount() > best.dir.toPath().getNameCount())) {
                best = module;
            }
        }
        return best;
    }

    boolean isInProject(VirtualFile file) {
        return file instanceof LocalVirtualFile local && local.getFile().toPath().startsWith(baseDir.toPath());
    }

    public GlobalSearchScope allScope() {
        return new ModelScope(this, null, true, "All Places");
    }

    /** The annotations of the project's classes, fields, methods and parameters with this short name. */
    public Collection<PsiAnnotation> findAnnotations(String shortName, GlobalSearchScope scope) {
        return annotations.getOrDefault(shortName, List.of()).stream()
                .filter(a -> ((ModelScope) scope).contains(a.getContainingFile().getVirtualFile()))
                .collect(Collectors.toList());
    }

    PsiClass findProjectClass(String qualifiedName) {
        return classes.get(qualifiedName);
    }

    /** A class of the project, else of the JDK; null if unknown. */
    public PsiClass findClass(String qualifiedName) {
        PsiClass found = classes.get(qualifiedName);
        if (found != null || qualifiedName == null || qualifiedName.isEmpty()) {
            return found;
        }
        return libClasses.computeIfAbsent(qualifiedName, this::loadJdkClass).orElse(null);
    }

    private Optional<PsiClass> loadJdkClass(String qualifiedName) {
        String binary = qualifiedName;
        while (true) {
            try {
                // Only classes the platform class loader sees, the JDK's own modules, are found,
                // so a class from the project's dependency jars gives null, while IntelliJ also
                // finds library classes when the scope covers libraries.
                Class<?> cls = Class.forName(binary, false, ClassLoader.getPlatformClassLoader());
                return Optional.of(libClass(cls));
            } catch (ClassNotFoundException | LinkageError e) {
                int dot = binary.lastIndexOf('.');
                if (dot < 0) {
                    return Optional.empty();
                }
                binary = binary.substring(0, dot) + "$" + binary.substring(dot + 1);
            }
        }
    }

    synchronized PsiClass libClass(Class<?> cls) {
        LibClass found = byClass.get(cls);
        if (found == null) {
            found = new LibClass(this, cls);
            byClass.put(cls, found);
        }
        return found;
    }

    /** The artifactId and the dependencies of a pom.xml. */
    private record Pom(String artifactId, Set<String> dependencies) {
        static Pom read(File pom, String fallbackName) {
            Set<String> dependencies = new LinkedHashSet<>();
            String artifactId = fallbackName;
            if (pom.isFile()) {
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    Document document = factory.newDocumentBuilder().parse(pom);
                    Element root = document.getDocumentElement();
                    for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
                        if ("artifactId".equals(child.getNodeName())) {
                            artifactId = child.getTextContent().trim();
                        } else if ("dependencies".equals(child.getNodeName())) {
                            for (Node dependency = child.getFirstChild(); dependency != null; dependency = dependency.getNextSibling()) {
                                for (Node part = dependency.getFirstChild(); part != null; part = part.getNextSibling()) {
                                    if ("artifactId".equals(part.getNodeName())) {
                                        dependencies.add(part.getTextContent().trim());
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // an unreadable pom.xml leaves the folder's name and no dependencies
                }
            }
            return new Pom(artifactId, dependencies);
        }
    }
}
