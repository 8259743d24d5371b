/*
 * Turns controller classes, or a single controller method, into an UploadDTO holding a flat list
 * of module folders, class folders and API items that point to their parent by target id. The
 * Spring scanner resolves each method into ApiService entries carrying path and HTTP method, and
 * setFlags marks each as ignored or deprecated before apiServicesParseApis drops the ignored ones.
 * Request parts come from the scanner's getAllParameter and the response schema from KernelParser.
 * Both add every model they meet to the UploadDTO's single modelMap, so later APIs reuse models
 * found by earlier ones.
 */
package cn.obdara.utils.parser;

import cn.obdara.common.component.tree.beans.ApiService;
import cn.obdara.common.method.HttpMethod;
import cn.obdara.entity.ConversionResult;
import cn.obdara.entity.ModelUpload;
import cn.obdara.entity.MyParameter;
import cn.obdara.entity.Property;
import cn.obdara.entity.UploadDTO;
import cn.obdara.entity.constants.DefaultConstants;
import cn.obdara.entity.enums.TargetTypeEnum;
import cn.obdara.entity.enums.YesOrNoEnum;
import cn.obdara.entity.storage.AnnotationMappingStorage;
import cn.obdara.entity.storage.UploadStorage;
import cn.obdara.entity.v8.V8Api;
import cn.obdara.utils.PropertyToSchemaUtil;
import cn.obdara.utils.RestUtil;
import cn.obdara.utils.psi.PsiAnnotationUtils;
import cn.obdara.utils.psi.PsiGenericUtils;
import cn.obdara.utils.scanner.framework.Spring;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Finds the APIs of controller classes and builds the items to upload.
 */
public class ApiParser {

    /**
     * Every static method here reads class and API summaries and ignore flags from this one shared
     * instance.
     */
    private static final SwaggerParser SWAGGER_PARSER = new SwaggerParser();

    /**
     * All members are static, so the class is never instantiated.
     */
    private ApiParser() {
    }

    /**
     * The APIs of the classes, including the mapped methods they inherit.
     */
    public static Collection<ApiService> getWindowApiServices(List<PsiClass> psiClassList) {
        // The annotation settings are read once, before any class is scanned.
        AnnotationMappingStorage annotationMappingStorage = AnnotationMappingStorage.getInstance();
        Set<String> requestMappingAnno = annotationMappingStorage.getRequestMappingAnno();
        Map<String, HttpMethod> requestMappingMap = annotationMappingStorage.getRequestMappingMap();
        List<ApiService> apiServices = new ArrayList<>();
        // The controller scan lists a class once per controller annotation it carries, so the set keeps
        // each class once.
        for (PsiClass psiClass : new LinkedHashSet<>(psiClassList)) {
            // The class-level mapping path is computed once per class and prefixes the path of
            // each of its methods.
            String classPath = Spring.getInstance().getClassPath(psiClass, requestMappingAnno);
            // Inherited methods are scanned under the subclass's own path and with the subclass as
            // their class, so each controller extending one base controller gets its own copy of
            // the base mappings.
            for (PsiMethod psiMethod : getMethods(psiClass)) {
                List<ApiService> services = Spring.getInstance().getApiService(psiMethod, classPath, psiClass, requestMappingMap);
                // A null list means the method yields no API, and it is skipped.
                if (services != null) {
                    // Flags are set before the services are returned, because apiServicesParseApis
                    // relies on isIgnored to drop entries.
                    services.forEach(ApiParser::setFlags);
                    apiServices.addAll(services);
                }
            }
        }
        return apiServices;
    }

    /**
     * The Swagger summary, else the method's doc text; never null.
     */
    public static String getApiSummary(PsiMethod psiMethod) {
        if (psiMethod == null) {
            return "";
        }
        // A Swagger summary takes precedence, and the doc text is used only when the summary is
        // empty.
        String summary = SWAGGER_PARSER.getApiSummary(psiMethod);
        if (StrUtil.isEmpty(summary)) {
            summary = KernelParser.getDocText(psiMethod);
        }
        // Only the first line is kept: doc text "Lists users.\nPaged by size." gives "Lists
        // users.".
        return summary == null ? "" : summary.split("\n")[0].trim();
    }

    /**
     * Parses one method as classParseApis parses whole classes, but the class path comes from the
     * method's declaring class, so an inherited method is placed under the base class.
     */
    public static UploadDTO methodParseApis(PsiMethod psiMethod, Project project) {
        PsiClass psiClass = psiMethod.getContainingClass();
        AnnotationMappingStorage annotationMappingStorage = AnnotationMappingStorage.getInstance();
        String classPath = Spring.getInstance().getClassPath(psiClass, annotationMappingStorage.getRequestMappingAnno());
        List<ApiService> services = Spring.getInstance().getApiService(psiMethod, classPath, psiClass,
                annotationMappingStorage.getRequestMappingMap());
        if (services == null) {
            // When the method gives no API, the result has no API items and an empty model map.
            return newUploadDTO();
        }
        services.forEach(ApiParser::setFlags);
        return apiServicesParseApis(services, project);
    }

    /**
     * Only controller classes count; any other class is skipped.
     */
    public static UploadDTO classParseApis(List<PsiClass> psiClassList, Project project) {
        Set<String> controllerAnno = AnnotationMappingStorage.getInstance().getControllerAnno();
        // A class counts as a controller when RestUtil finds any of the configured controller
        // annotations on it.
        List<PsiClass> controllers = psiClassList.stream()
                .filter(psiClass -> RestUtil.getClassAnnotation(psiClass, controllerAnno) != null)
                .collect(Collectors.toList());
        // The services are copied into a List because getWindowApiServices declares only a
        // Collection.
        return apiServicesParseApis(new ArrayList<>(getWindowApiServices(controllers)), project);
    }

    /**
     * A module folder, a folder per class and the APIs; each folder comes before its children.
     */
    public static UploadDTO apiServicesParseApis(List<ApiService> apiServices, Project project) {
        UploadDTO uploadDTO = newUploadDTO();
        UploadStorage uploadStorage = UploadStorage.getInstance(project);
        // Both maps are local to this call, so each module and each class gets one folder per
        // upload. A null module is a valid HashMap key, so every library class shares one "lib"
        // folder.
        Map<Module, V8Api> moduleFolders = new HashMap<>();
        Map<PsiClass, V8Api> classFolders = new HashMap<>();
        // Only API items take this counter, so APIs are numbered 0, 1, 2… in list order across all
        // classes, while folders keep sort 0.
        int sort = 0;
        for (ApiService apiService : apiServices) {
            if (apiService.getIsIgnored()) {
                continue;
            }
            PsiClass psiClass = apiService.getPsiClass();
            PsiMethod psiMethod = apiService.getPsiMethod();
            Module module = ModuleUtil.findModuleForPsiElement(psiClass);
            V8Api moduleFolder = moduleFolders.get(module);
            if (moduleFolder == null) {
                // A class outside every module, such as one in a library, goes under a "lib" folder.
                moduleFolder = newFolder(module == null ? "lib" : module.getName(), "0", null);
                moduleFolder.setIsModule(YesOrNoEnum.YES.getCode());
                moduleFolders.put(module, moduleFolder);
                uploadDTO.getApiList().add(moduleFolder);
            }
            V8Api classFolder = classFolders.get(psiClass);
            if (classFolder == null) {
                // The folder is named by the Swagger summary, else the doc comment's first line, else the
                // class name.
                String summary = SWAGGER_PARSER.getClassSummary(psiClass);
                String docText = KernelParser.getDocText(psiClass);
                // With no summary and doc text "User admin.\nManages users.", the folder is named
                // "User admin." and keeps the full doc text as its description. With neither, it
                // takes the class's simple name.
                String name = StrUtil.isNotEmpty(summary) ? summary : StrUtil.isNotEmpty(docText) ? docText.split("\n")[0].trim() : psiClass.getName();
                classFolder = newFolder(name, moduleFolder.getTargetId(), docText);
                classFolders.put(psiClass, classFolder);
                uploadDTO.getApiList().add(classFolder);
            }

            // The type arguments the controller gives its superclasses resolve the type variables of the
            // methods it inherits from a generic base controller.
            Map<String, PsiType> genericMap = PsiGenericUtils.getGenericMap(psiClass);
            // Models already in the UploadDTO are passed in so they are reused, and the result's
            // new models are merged straight back for the next API.
            MyParameter myParameter = Spring.getInstance().getAllParameter(psiMethod, genericMap, uploadDTO.getModelMap());
            uploadDTO.getModelMap().putAll(myParameter.getModelMap());

            V8Api api = new V8Api();
            api.setTargetType(TargetTypeEnum.API.getName());
            api.setParentId(classFolder.getTargetId());
            // The node text from the scanner names the API, and the method name is used when it is
            // empty.
            api.setName(StrUtil.isNotEmpty(apiService.getNode()) ? apiService.getNode() : psiMethod.getName());
            api.setMethod(apiService.getMethod().toString());
            api.setUrl(apiService.getPath());
            api.setSort(sort++);
            api.setDescription(KernelParser.getDocText(psiMethod));
            V8Api.Request request = api.getRequest();
            // Each API gets its own auth object built from the default and empty pre- and
            // post-task lists.
            request.setAuth(new JSONObject(DefaultConstants.AUTH));
            request.setPreTasks(new JSONArray());
            request.setPostTasks(new JSONArray());
            request.setBody(myParameter.getBody());
            request.setQuery(new V8Api.Query(myParameter.getQuery()));
            request.setRestful(new V8Api.Restful(myParameter.getRestful()));
            request.setHeader(new V8Api.Header(myParameter.getHeader()));
            request.setCookie(new V8Api.Cookie(myParameter.getCookie()));

            // A single example, marked as the default, carries the response schema.
            V8Api.Expect expect = new V8Api.Expect();
            expect.setIsDefault(YesOrNoEnum.YES.getCode());
            expect.setSchema(getResponseSchema(psiMethod, genericMap, uploadStorage, uploadDTO.getModelMap()));
            V8Api.Example example = new V8Api.Example();
            example.setExpect(expect);
            api.getResponse().getExample().add(example);
            uploadDTO.getApiList().add(api);
        }
        return uploadDTO;
    }

    /**
     * Joins the query rows as "key=value&amp;key2=value2", without encoding.
     */
    public static String getParams(List<V8Api.ParameterDetail> query) {
        // Rows (page, 1) and (size, 10) give "page=1&size=10", and an empty list gives "".
        return query.stream()
                .map(detail -> detail.getKey() + "=" + detail.getValue())
                .collect(Collectors.joining("&"));
    }

    /**
     * The schema of the return type; empty when there is none. New models are added to modelMap.
     */
    private static JSONObject getResponseSchema(PsiMethod psiMethod, Map<String, PsiType> genericMap,
                                                UploadStorage uploadStorage, Map<String, ModelUpload.Model> modelMap) {
        PsiType returnType = psiMethod.getReturnType();
        // A void method has no response body, so the schema is an empty object.
        if ("void".equals(returnType.getCanonicalText())) {
            return new JSONObject();
        }
        // A new parser per call starts with an empty stack of expanding types and searches classes
        // in the method's module scope.
        KernelParser kernelParser = new KernelParser(psiMethod.getProject(), ModuleUtil.findModuleForPsiElement(psiMethod), uploadStorage);
        Property property = kernelParser.parse(returnType, genericMap);
        // Null comes back when the return type is a filtered type without type arguments.
        if (property == null) {
            return new JSONObject();
        }
        // Known models are passed in so they are referenced rather than converted again, and only
        // the models this conversion adds are merged back.
        ConversionResult conversionResult = PropertyToSchemaUtil.convertToSchemas(property, modelMap);
        modelMap.putAll(conversionResult.getModelMap());
        return conversionResult.getTargetSchema();
    }

    private static V8Api newFolder(String name, String parentId, String description) {
        V8Api folder = new V8Api();
        folder.setTargetType(TargetTypeEnum.FOLDER.getName());
        folder.setName(name);
        folder.setParentId(parentId);
        folder.setDescription(description);
        // All folders share sort 0, so their order is decided by list position alone.
        folder.setSort(0);
        return folder;
    }

    private static UploadDTO newUploadDTO() {
        UploadDTO uploadDTO = new UploadDTO();
        // A LinkedHashMap keeps models in the order they are first found.
        uploadDTO.setModelMap(new LinkedHashMap<>());
        return uploadDTO;
    }

    private static void setFlags(ApiService apiService) {
        PsiClass psiClass = apiService.getPsiClass();
        PsiMethod psiMethod = apiService.getPsiMethod();
        // An API is ignored when either its class or its method is marked ignored by Swagger, and
        // deprecated when either carries @Deprecated.
        apiService.setIsIgnored(SWAGGER_PARSER.isClassIgnored(psiClass) || SWAGGER_PARSER.isMethodIgnored(psiMethod));
        apiService.setIsDeprecated(PsiAnnotationUtils.getAnnotation(psiMethod, "java.lang.Deprecated") != null
                || PsiAnnotationUtils.getAnnotation(psiClass, "java.lang.Deprecated") != null);
    }

    /**
     * The class's own methods, then those it inherits from its superclasses without overriding.
     */
    private static List<PsiMethod> getMethods(PsiClass psiClass) {
        List<PsiMethod> methods = new ArrayList<>();
        // Classes are walked from the subclass upward, so its own methods register their keys
        // first and hide the superclass versions they override. For example, save(User) in the
        // controller hides save(T) in the base class, because both key to "save/1".
        Set<String> signatures = new HashSet<>();
        // The visited set stops the walk if the superclass chain loops back on itself.
        Set<PsiClass> visited = new HashSet<>();
        for (PsiClass current = psiClass; current != null && visited.add(current); current = getSuperClass(current)) {
            for (PsiMethod psiMethod : current.getMethods()) {
                // Methods are matched by name and parameter count, not by full signature, because an
                // override may replace a type variable of the superclass with a concrete type.
                String signature = psiMethod.getName() + "/" + psiMethod.getParameterList().getParametersCount();
                if (signatures.add(signature)) {
                    methods.add(psiMethod);
                }
            }
        }
        return methods;
    }

    private static PsiClass getSuperClass(PsiClass psiClass) {
        // getSupers also lists interfaces, so the first non-interface super is taken as the
        // superclass. Object maps to null, which ends the walk in getMethods.
        return Arrays.stream(psiClass.getSupers())
                .filter(superClass -> !superClass.isInterface() && !"java.lang.Object".equals(superClass.getQualifiedName()))
                .findFirst().orElse(null);
    }
}
