/*
 * Scans a module for Spring-style controllers and turns their mapping annotations into ApiService
 * entries, and parses the request parameters of a single method. getService finds controller
 * classes through the annotation index and hands them to ApiParser. getApiService joins a given
 * class path with each path of a method's mapping annotation through formatPath, and resolves the
 * HTTP method from the supplied annotation-to-method map. Annotation paths pass through
 * clearPathPattern, so regex constraints on path variables do not reach the output. The class
 * holds no state beyond its single shared instance, and each getAllParameter call builds fresh
 * parsers.
 */
package cn.obdara.utils.scanner.framework;

import cn.obdara.common.component.tree.beans.ApiService;
import cn.obdara.common.method.HttpMethod;
import cn.obdara.entity.ModelUpload;
import cn.obdara.entity.MyParameter;
import cn.obdara.entity.storage.AnnotationMappingStorage;
import cn.obdara.entity.storage.UploadStorage;
import cn.obdara.entity.storage.WithLibraryStorage;
import cn.obdara.entity.v8.V8Api;
import cn.obdara.utils.RestUtil;
import cn.obdara.utils.SystemUtil;
import cn.obdara.utils.parser.ApiParser;
import cn.obdara.utils.parser.KernelParser;
import cn.obdara.utils.parser.RequestParser;
import cn.obdara.utils.psi.PsiAnnotationUtils;
import cn.obdara.utils.psi.PsiFileUtils;
import cn.obdara.utils.scanner.IJavaFramework;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.StrUtil;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiType;
import com.intellij.psi.impl.java.stubs.index.JavaAnnotationIndex;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class Spring implements IJavaFramework {
    /**
     * Eagerly created shared instance; the private constructor below keeps it the only one.
     */
    private static final Spring INSTANCE = new Spring();

    private Spring() {
    }

    public static Spring getInstance() {
        return INSTANCE;
    }


    @Override
    public Collection<ApiService> getService(@NotNull Project project, @NotNull Module module) {
        AnnotationMappingStorage annotationMappingStorage = AnnotationMappingStorage.getInstance();

        //获取所有的Controller 类
        Set<String> annotationSet = annotationMappingStorage.getControllerAnno();
        // The controller annotation names come from the shared mapping storage, so changing that
        // set changes which classes count as controllers.
        List<PsiClass> psiClassList = getAllControllerClass(module, annotationSet);
        return ApiParser.getWindowApiServices(psiClassList);
    }

    /**
     * Returns only the first path of the class-level mapping annotation, or "" when none is found.
     * get(0) cannot hit an empty list because getPathList falls back to a singleton "".
     */
    public String getClassPath(@NotNull PsiClass psiClass, Set<String> requestMappingAnnoSet) {
        PsiAnnotation psiAnnotation = RestUtil.getClassAndSuppersAnnotation(psiClass,
                requestMappingAnnoSet.toArray(new String[0]));

        if (psiAnnotation == null) {
            return "";
        }

        List<String> pathList = getPathList(psiAnnotation);
        return pathList.get(0);
    }

    @Override
    public MyParameter getAllParameter(PsiMethod psiMethod) {
        return getAllParameter(psiMethod, new HashMap<>());
    }

    @Override
    public MyParameter getAllParameter(PsiMethod psiMethod, Map<String, PsiType> genericInfo) {
        return getAllParameter(psiMethod, genericInfo, new HashMap<>());
    }

    @Override
    public MyParameter getAllParameter(PsiMethod psiMethod, Map<String, PsiType> genericInfo, Map<String, ModelUpload.Model> currentModelMap) {

        // An invalid PSI element is not parsed; the caller gets a parameter with empty, non-null
        // parts instead.
        if (!psiMethod.isValid()) {
            return emptyMyParameter();
        }

        Project project = psiMethod.getProject();
        UploadStorage uploadStorage = UploadStorage.getInstance(project);

        // New parsers are built on every call, using the project's upload storage and the module
        // that contains the method.
        KernelParser kernelParser = new KernelParser(project, ModuleUtil.findModuleForPsiElement(psiMethod), uploadStorage);
        RequestParser requestParser = new RequestParser(uploadStorage, kernelParser);
        return requestParser.parse(psiMethod, genericInfo, currentModelMap);
    }

    /**
     * The query, header, restful and cookie lists are immutable Collections.emptyList instances,
     * so a caller that adds to them gets an UnsupportedOperationException; only the model map is a
     * mutable HashMap.
     */
    private static MyParameter emptyMyParameter() {
        MyParameter myParameter = new MyParameter();
        myParameter.setBody(new V8Api.Body());
        myParameter.setQuery(Collections.emptyList());
        myParameter.setHeader(Collections.emptyList());
        myParameter.setRestful(Collections.emptyList());
        myParameter.setCookie(Collections.emptyList());
        myParameter.setModelMap(new HashMap<>());
        return myParameter;
    }

    /**
     * 获取模块中所有的Controller类
     *
     * @param module Module
     * @return Controller类
     */
    @NotNull
    public List<PsiClass> getAllControllerClass(@NotNull Module module, Set<String> annotationSet) {

        Project project = module.getProject();
        // The project's stored with-library setting decides what scope SystemUtil builds, and with
        // it which classes the index search below can reach.
        Boolean withLibrary = WithLibraryStorage.getInstance(project).getWithLibrary().getCode();
        GlobalSearchScope moduleScope = SystemUtil.getModuleScope(module, withLibrary);

        return annotationSet.stream()
                .flatMap(annotation -> {
                    int lastDotIndex = annotation.lastIndexOf('.');
                    if (lastDotIndex == -1) {
                        return Stream.empty();
                    }
                    String shortName = annotation.substring(lastDotIndex + 1);
                    // The annotation index is keyed by short name, so only the text after the last
                    // dot is looked up, and hits of another annotation with that short name are
                    // dropped. Names without a dot are skipped.
                    Collection<PsiAnnotation> annotations = JavaAnnotationIndex.getInstance().get(shortName, project, moduleScope);
                    return annotations.stream().filter(psiAnnotation -> annotation.equals(psiAnnotation.getQualifiedName()));
                })
                .map(psiAnnotation -> {
                    // An annotation's parent is treated as a modifier list, and that list's parent
                    // as the annotated element. Annotations on methods, fields or parameters yield
                    // null and are filtered out. A class carrying two of the configured
                    // annotations appears once for each.
                    PsiModifierList psiModifierList = (PsiModifierList) psiAnnotation.getParent();
                    PsiElement psiElement = psiModifierList.getParent();
                    return psiElement instanceof PsiClass ? (PsiClass) psiElement : null;
                }).filter(Objects::nonNull)
                .collect(Collectors.toList());
    }


    /**
     * 检查模块中是否有Controller类
     *
     * @param module Module
     * @return true/false
     */
    public Boolean hasControllerClass(@NotNull Module module, Set<String> annotationSet) {
        // Unlike getAllControllerClass, this walks only the module's source roots through
        // PsiFileUtils and ignores the with-library setting.
        ModuleRootManager moduleRootManager = ModuleRootManager.getInstance(module);
        VirtualFile[] sourceRoots = moduleRootManager.getSourceRoots();
        List<PsiClass> classList = PsiFileUtils.getPsiClassByVirtualFile(module.getProject(), sourceRoots);
        return CollectionUtil.isNotEmpty(classList) && classList.stream().anyMatch(psiClass -> RestUtil.getClassAnnotation(psiClass, annotationSet) != null);
    }


    public List<ApiService> getApiService(PsiMethod psiMethod, String classPath, PsiClass psiClass, Map<String, HttpMethod> requestMappingMap){
        // Returns null, not an empty list, when the method has none of the mapping annotations, so
        // callers must check for null.
        PsiAnnotation psiAnnotation = RestUtil.getMethodAnnotation(psiMethod, requestMappingMap.keySet());
        if (psiAnnotation == null) {
            return null;
        }

        HttpMethod apiMethod = parseApiMethod(psiAnnotation, requestMappingMap);
        String node = ApiParser.getApiSummary(psiMethod);

        List<String> methodPathList = getPathList(psiAnnotation);
        // Produces one ApiService per declared path. For example, with class path "/api" and a
        // mapping of {"a", "b"}, the results are "/api/a" and "/api/b"; a mapping with no path
        // yields the class path alone.
        return methodPathList.stream().map(methodPath -> {
            String path = formatPath(classPath,methodPath);
            return new ApiService(apiMethod,path,psiMethod,node,psiClass);
        }).collect(Collectors.toList());
    }

    private static HttpMethod parseApiMethod(PsiAnnotation psiAnnotation, Map<String, HttpMethod> requestMappingMap) {
        String qualifiedName = psiAnnotation.getQualifiedName();
        HttpMethod httpMethod = requestMappingMap.get(qualifiedName);
        // A generic request mapping takes its verb from the annotation's own method attribute; any
        // other annotation uses the verb it is mapped to, or null if its name is not in the map.
        if (Objects.equals(httpMethod, HttpMethod.REQUEST)) {
            return parseRequestMappingAnnotation(psiAnnotation);
        }
        return requestMappingMap.get(qualifiedName);
    }


    public static HttpMethod parseRequestMappingAnnotation(PsiAnnotation annotation) {
        // Empty entries are skipped and only the first remaining verb counts, so method = {POST,
        // PUT} gives POST, and no method attribute gives GET.
        List<HttpMethod> methods = PsiAnnotationUtils.getStringArrayAttribute(annotation, "method").stream()
                .filter(StringUtils::isNotEmpty)
                .map(HttpMethod::of)
                .collect(Collectors.toList());
        return methods.stream().findFirst().orElse(HttpMethod.GET);
    }


    /**
     * Normalises the class path to a leading slash and no trailing slash, then appends the method
     * path. For example, "api/" and "list" become "/api" and "/list", giving "/api/list"; an empty
     * method path returns "/api".
     */
    private String formatPath(String classPath, String methodPath) {
        if (StrUtil.isEmpty(classPath)) {
            classPath = "/";
        } else {
            if (!classPath.startsWith("/")) {
                classPath = "/".concat(classPath);
            }
            if (classPath.length() > 1 && classPath.endsWith("/")) {
                classPath = classPath.substring(0, classPath.length() - 1);
            }
        }
        if (StrUtil.isEmpty(methodPath)) {
            return classPath;
        }
        if (!methodPath.startsWith("/")) {
            methodPath = "/".concat(methodPath);
        }
        // Only true when the class path was empty or "/", which keeps a leading "//" out of the result.
        if ("/".equals(classPath)) {
            return methodPath;
        }
        return classPath + methodPath;
    }

    /**
     * Reads value before path and keeps only the first entry, which is the reverse of
     * getPathList's order.
     */
    private static String getPath(PsiAnnotation annotation) {
        List<String> paths = PsiAnnotationUtils.getStringArrayAttribute(annotation, "value");
        if (paths.isEmpty()) {
            paths = PsiAnnotationUtils.getStringArrayAttribute(annotation, "path");
        }
        if (paths.isEmpty()) {
            return "";
        }
        return clearPathPattern(paths.get(0));
    }

    /**
     * Reads path before value and cleans every entry; the singleton "" fallback lets callers treat
     * a path-less annotation as one empty path.
     */
    private static List<String> getPathList(PsiAnnotation annotation) {
        List<String> paths = PsiAnnotationUtils.getStringArrayAttribute(annotation, "path");
        if (paths.isEmpty()) {
            paths = PsiAnnotationUtils.getStringArrayAttribute(annotation, "value");
        }
        if (paths.isEmpty()) {
            return Collections.singletonList("");
        }
        return paths.stream().map(Spring::clearPathPattern).collect(Collectors.toList());
    }

    /**
     * Removes regex constraints from path variables but keeps the names. For example,
     * "/u/{id:\\d+}" becomes "/u/{id}": the ':' and what follows are dropped until the '}' that
     * closes the variable, so braces inside the pattern, as in "{id:\\d{2}}", are dropped too.
     */
    private static String clearPathPattern(String path) {
        StringBuilder thePath = new StringBuilder();
        char[] chars = path.toCharArray();
        // pairCount tracks brace depth inside a path variable, so nested braces in a pattern are
        // matched to the right closing brace.
        int pairCount = 0;
        boolean inExpress = false;
        boolean inExpressPatten = false;
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            // Opening a new variable clears the pattern flag, so only text after this variable's
            // own ':' is dropped.
            if (c == '{' && !inExpress) {
                pairCount++;
                inExpress = true;
                inExpressPatten = false;
            } else if (c == '{') {
                pairCount++;
            } else if (c == '/' && inExpress) {
                inExpress = false;
            } else if (c == '}' && inExpress) {
                pairCount--;
                if (pairCount == 0) {
                    inExpress = false;
                }
            } else if (inExpress && c == ':') {
                inExpressPatten = true;
            }
            // Tracing "{id:\\d{2}}": "{id" is kept, the ':' turns on dropping, "\\d{2}" and the
            // inner '}' are dropped at depth 2 then 1, and the final '}' brings depth to 0, ends
            // the variable and is kept, giving "{id}".
            boolean isPathVariablePattern = inExpress && inExpressPatten;
            if (!isPathVariablePattern) {
                thePath.append(c);
            }
        }
        return thePath.toString();
    }
}
