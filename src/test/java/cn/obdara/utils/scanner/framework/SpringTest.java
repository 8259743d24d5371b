/*
 * Writes controller sources of several shapes into a temporary project: plain, slashed prefixes,
 * an interface mapping, custom annotations and parameter kinds. It opens the project and tests
 * Spring's scan and parameter extraction. scan() keys each ApiService of the first module by
 * "METHOD path" in a sorted map. parameters() runs getAllParameter on one method of Params. Two
 * tests change global settings, the annotation mappings and the parent-field option, and restore
 * them in finally blocks so the other tests see the defaults.
 */
package cn.obdara.utils.scanner.framework;

import cn.obdara.UiTestSupport;
import cn.obdara.common.component.tree.beans.ApiService;
import cn.obdara.entity.MyParameter;
import cn.obdara.entity.ParamMappingDTO;
import cn.obdara.entity.enums.HasParentFieldEnum;
import cn.obdara.entity.storage.AnnotationMappingStorage;
import cn.obdara.entity.storage.UploadStorage;
import cn.obdara.entity.v8.V8Api;
import cn.obdara.utils.parser.ApiParser;

import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Ide;

import static cn.obdara.UiTestSupport.findClass;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** The scan rules (controllers, path joining, HTTP methods, annotation mappings) and where parameters go. */
class SpringTest {

    @TempDir
    static Path dir;
    static Project project;

    @BeforeAll
    static void open() throws Exception {
        // Covers a path without a leading slash, two paths on one mapping, a regex path variable,
        // a Swagger-hidden operation and an unmapped method.
        source("Plain", """
                import org.springframework.web.bind.annotation.*;
                import io.swagger.annotations.ApiOperation;
                @RestController
                public class Plain {
                    @GetMapping("ping") public String ping() { return ""; }
                    @RequestMapping({"/a", "b/"}) public void many() { }
                    @GetMapping("/u/{id:\\\\d+}/x/{n}") public void pattern() { }
                    @ApiOperation(value = "Hidden one", hidden = true) @PostMapping("/hidden") public void hidden() { }
                    public void notMapped() { }
                }""");
        // A class prefix with a trailing slash, a method mapping with no path, and @Controller in
        // place of @RestController.
        source("Slashed", """
                import org.springframework.stereotype.Controller;
                import org.springframework.web.bind.annotation.*;
                @Controller
                @RequestMapping("api/")
                public class Slashed {
                    @PostMapping public void root() { }
                    @PutMapping("users") public void users() { }
                }""");
        // The interface holds the prefix; Impl inherits it, giving "/ifc/x".
        source("UsersApi", """
                import org.springframework.web.bind.annotation.*;
                @RequestMapping("/ifc")
                public interface UsersApi { }""");
        source("Impl", """
                import org.springframework.web.bind.annotation.*;
                @RestController
                public class Impl implements UsersApi {
                    @GetMapping("/x") public void x() { }
                }""");
        // The com.acme annotations count for nothing until codeRecognitionMappingsAddAnnotations
        // maps them to Spring ones.
        source("Custom", """
                import com.acme.Api;
                import com.acme.Fetch;
                import com.acme.Prefix;
                import com.acme.Q;
                @Api
                @Prefix("/c")
                public class Custom {
                    @Fetch("/one") public void one(@Q("k") String key) { }
                }""");
        // find mixes a defaulted and a required @RequestParam, a plain String, a bean, a Map and
        // an HttpServletRequest; file adds a MultipartFile.
        source("Params", """
                import java.util.Map;
                import javax.servlet.http.HttpServletRequest;
                import org.springframework.web.bind.annotation.*;
                import org.springframework.web.multipart.MultipartFile;
                @RestController
                public class Params {
                    /**
                     * Find
                     * @param q the query text
                     */
                    @GetMapping("/find")
                    public void find(@RequestParam(defaultValue = "7") Integer size, @RequestParam String must, String q,
                                     Filter filter, Map<String, String> all, HttpServletRequest request) { }
                    @PostMapping("/file") public void file(Filter filter, @RequestPart("doc") MultipartFile doc) { }
                    @PutMapping("/form") public void form(Filter filter) { }
                }""");
        source("Filter", "public class Filter { private String name; private Range range; private java.util.List<Range> ranges; }");
        source("Range", "public class Range { private Integer from; }");
        // Set before the project opens so its config lives in the temporary folder.
        System.setProperty("standin.config", dir.resolve("config").toString());
        project = Ide.openProject(dir.toFile());
    }

    @Test
    void controllersPathsAndMethods() {
        Map<String, ApiService> apis = scan();
        // Sorted by the TreeMap. Trace: "ping" gets a leading slash; {"/a","b/"} gives two APIs
        // and keeps b's trailing slash; "{id:\\d+}" is cut to "{id}"; "api/" with no method path
        // gives "/api", and with "users" gives "/api/users". A RequestMapping with no method
        // counts as GET, and notMapped is absent.
        assertEquals(List.of("GET /a", "GET /b/", "GET /find", "GET /ifc/x", "GET /ping", "GET /u/{id}/x/{n}",
                "POST /api", "POST /file", "POST /hidden", "PUT /api/users", "PUT /form"), List.copyOf(apis.keySet()));
        // The hidden API is still listed, but flagged as ignored.
        assertEquals(true, apis.get("POST /hidden").getIsIgnored());

        // an API hidden from Swagger is left out of an upload; a class that is no controller adds nothing
        List<String> uploaded = ApiParser.classParseApis(List.of(find("t.Plain"), find("t.Filter")), project).getApiList().stream()
                .filter(api -> "api".equals(api.getTargetType())).map(V8Api::getUrl).toList();
        assertEquals(List.of("/ping", "/a", "/b/", "/u/{id}/x/{n}"), uploaded);
    }

    @Test
    void codeRecognitionMappingsAddAnnotations() {
        // The storage is global, so the saved list is restored in finally whatever the outcome.
        AnnotationMappingStorage storage = AnnotationMappingStorage.getInstance();
        List<ParamMappingDTO> saved = storage.getAnnoMappingList();
        storage.setAnnoMappingList(List.of(
                new ParamMappingDTO("org.springframework.web.bind.annotation.RestController", "com.acme.Api"),
                new ParamMappingDTO("org.springframework.web.bind.annotation.RequestMapping", "com.acme.Prefix"),
                new ParamMappingDTO("org.springframework.web.bind.annotation.GetMapping", "com.acme.Fetch"),
                new ParamMappingDTO("org.springframework.web.bind.annotation.RequestParam", "com.acme.Q")));
        try {
            ApiService one = scan().get("GET /c/one");
            // Through the mappings, @Q("k") acts as @RequestParam, so the query key is k.
            assertEquals("k", Spring.getInstance().getAllParameter(one.getPsiMethod()).getQuery().get(0).getKey());
        } finally {
            storage.setAnnoMappingList(saved);
        }
    }

    @Test
    void parametersGoToQueryOrForm() {
        MyParameter find = parameters("find");
        // Rows are "key=value notNull". The defaulted size is not required (-1), must is required
        // (1), and q is -1. Filter is flattened to name, range.from and ranges.from, the list
        // element's field. The Map and the request are dropped.
        assertEquals(List.of("size=7 -1", "must= 1", "q= -1", "name= -1", "range.from= -1", "ranges.from= -1"), rows(find.getQuery()));
        // Index 2 is q; its description comes from the @param tag.
        assertEquals("the query text", find.getQuery().get(2).getDescription());
        assertEquals("none", find.getBody().getMode());

        MyParameter file = parameters("file");
        // A POST with a MultipartFile sends nothing in the query; the bean's fields move to the
        // form body.
        assertEquals(List.of(), file.getQuery());
        assertEquals("form-data", file.getBody().getMode());
        // The file part takes its key from @RequestPart("doc") and is required.
        assertEquals(List.of("name= -1", "range.from= -1", "ranges.from= -1", "doc= 1"), rows(file.getBody().getParameter()));
        assertEquals("file", file.getBody().getParameter().get(3).getFieldType());

        // without files a form is url-encoded; nested keys lose their parent when the setting says so
        UploadStorage upload = UploadStorage.getInstance(project);
        // NOT_HAS strips parent names from nested keys; HAS is put back in finally.
        upload.setParamHasParentField(HasParentFieldEnum.NOT_HAS);
        try {
            MyParameter form = parameters("form");
            assertEquals("urlencoded", form.getBody().getMode());
            // range.from and ranges.from both become "from", so the key repeats.
            assertEquals(List.of("name= -1", "from= -1", "from= -1"), rows(form.getBody().getParameter()));
        } finally {
            upload.setParamHasParentField(HasParentFieldEnum.HAS);
        }
    }

    /** The APIs of the project's module as the tree shows them, keyed "METHOD path". */
    private static Map<String, ApiService> scan() {
        // Only the first module is scanned; the test project is expected to have one.
        List<ApiService> services = new ArrayList<>(Spring.getInstance().getService(project, ModuleManager.getInstance(project).getModules()[0]));
        // On a duplicate "METHOD path" the first service wins; the TreeMap keeps keys sorted for
        // the ordered assertion.
        return services.stream().collect(Collectors.toMap(s -> s.getMethod() + " " + s.getPath(), s -> s, (a, b) -> a, TreeMap::new));
    }

    private static MyParameter parameters(String method) {
        PsiMethod psiMethod = Arrays.stream(find("t.Params").getMethods()).filter(m -> m.getName().equals(method)).findFirst().orElseThrow();
        return Spring.getInstance().getAllParameter(psiMethod);
    }

    private static List<String> rows(List<V8Api.ParameterDetail> rows) {
        // notNull is printed as 1 or -1, as in the expected rows.
        return rows.stream().map(r -> r.getKey() + "=" + r.getValue() + " " + r.getNotNull()).toList();
    }

    private static PsiClass find(String name) {
        return findClass(project, name);
    }

    private static void source(String name, String text) throws Exception {
        UiTestSupport.source(dir, name, text);
    }
}
