/*
 * Defines shared static constants used across the code: the tool name and window id, a list of
 * wrapper type names, a type-mapping list, server endpoint paths, request header names, and a
 * table from Java type names to schema type words. The mutable collections and JSON objects are
 * filled by static initializer blocks when the class loads, so they are complete before any reader
 * sees them. The lists, map and JSON objects are single shared instances, so a change made through
 * any of them is seen by every user.
 */
package cn.obdara.entity.constants;

import cn.obdara.entity.ParamMappingDTO;
import cn.hutool.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultConstants {

    public static final String NAME = "Apipost V2";

    public static final String TOOL_WINDOW_ID = "Apipost";

    /**
     * Fully qualified names of async, response-wrapper and servlet types; Arrays.asList gives a
     * fixed-size list, so add or remove throws UnsupportedOperationException while set still
     * works.
     */
    public static final List<String> RETURN_UNWRAP_TYPES = Arrays.asList(
            "org.springframework.http.ResponseEntity",
            "reactor.core.publisher.Flux",
            "reactor.core.publisher.Mono",
            "java.util.concurrent.Callable",
            "org.springframework.web.context.request.async.DeferredResult",
            "org.springframework.web.context.request.async.WebAsyncTask",
            "java.util.concurrent.Future",
            "java.util.concurrent.CompletableFuture",
            "javax.servlet.http.HttpServletRequest",
            "javax.servlet.http.HttpServletResponse"
    );

    /**
     * Filled by the static block below with one entry pairing an interface name with a concrete
     * class name; the list itself stays mutable.
     */
    public static final List<ParamMappingDTO> paramMappingList = new ArrayList<>();

    static {
        ParamMappingDTO paramMappingDTO = new ParamMappingDTO("com.baomidou.mybatisplus.core.metadata.IPage", "com.baomidou.mybatisplus.extension.plugins.pagination.Page");
        paramMappingList.add(paramMappingDTO);
    }

    /** url **/
    public static final String SIGN_UP_URL = "/plugin/login/v1/sign_up";
    /**
     * Format template with two %s slots, taking the token first and then the project id.
     */
    public static final String TO_DEBUG_URL = "/plugin/idea/v1/uc?api_token=%s&project_id=%s";
    public static final String TO_SHARE_URL = "/plugin/idea/v1/share?project_id=%s";
    public static final String CONFIG_STORE_PREFIX = "ApiPost:";
    public static final String CREATE_ENV = "/plugin/idea/v1/create_env";
    public static final String PRE_LOGIN = "/plugin/login/v1/pre_login";
    public static final String USER_INFO = "/plugin/user/v1/user_info";
    public static final String TO_API_TOKEN = "/plugin/user/v1/to_api_token";
    public static final String TP_TREE_LIST = "/plugin/project/v1/tp_tree_list";
    /**
     * Ends in project_id=, so the id is appended by concatenation rather than through a format
     * slot.
     */
    public static final String APIS_LIST = "/plugin/api/v1/list?project_id=";
    public static final String APIS_DETAILS = "/plugin/api/v1/detail";
    public static final String APIS_BATCH_SAVE = "/plugin/api/v1/upload";
    public static final String BATCH_SAVE_AUTO = "/plugin/idea/v1/api_upload";
    public static final String UPLOAD_MODEL = "/plugin/model/v1/create";
    public static final String EMAIL_LOGIN_URL = "/plugin/login/v1/idea/email_login";
    /** header **/
    public static final String LANGUAGE = "Apipost-Language";
    public static final String TERMINAL = "Apipost-Terminal";
    public static final String TERMINAL_TOKEN = "Apipost-Token";
    public static final String TERMINAL_VERSION = "Apipost-Version";
    public static final String VERSION = "1.1.0";
    public static final String IDEA = "idea";
    public static final String LOGOUT = "/plugin/login/v1/logout";
    public static final String IDEA_ = "Idea_";
    /**
     * Keys are Java type names; a type missing from the map yields null from get.
     */
    public static final Map<String, String> FIELD_MAP = new HashMap<>();
    public static final JSONObject AUTH = new JSONObject();
    public static final JSONObject DEFAULT_SCHEMA = new JSONObject();
    static {
        /** 默认值 **/
        AUTH.set("type", "inherit");
        // Defaults set at class load: AUTH holds {"type":"inherit"} and DEFAULT_SCHEMA holds
        // {"type":"object"}.
        DEFAULT_SCHEMA.set("type", "object");
        /** fieldMap **/
        FIELD_MAP.put("byte", "integer");
        // Primitives and their boxed forms map to the same word, e.g. int and java.lang.Integer
        // both give integer, double and java.lang.Double both give number.
        FIELD_MAP.put("short", "integer");
        FIELD_MAP.put("int", "integer");
        FIELD_MAP.put("long", "integer");
        FIELD_MAP.put("float", "number");
        FIELD_MAP.put("double", "number");
        FIELD_MAP.put("boolean", "boolean");
        // char and Character map to string, not integer.
        FIELD_MAP.put("char", "string");
        FIELD_MAP.put("java.lang.Byte", "integer");
        FIELD_MAP.put("java.lang.Short", "integer");
        FIELD_MAP.put("java.lang.Integer", "integer");
        FIELD_MAP.put("java.lang.Long", "integer");
        FIELD_MAP.put("java.lang.Float", "number");
        FIELD_MAP.put("java.lang.Double", "number");
        FIELD_MAP.put("java.lang.Boolean", "boolean");
        FIELD_MAP.put("java.lang.Character", "string");
        FIELD_MAP.put("java.math.BigInteger", "integer");
        FIELD_MAP.put("java.lang.String", "string");
        FIELD_MAP.put("java.math.BigDecimal", "number");
        FIELD_MAP.put("org.bson.types.ObjectId", "string");
        // Date and time types all map to string, as do ObjectId and String.
        FIELD_MAP.put("java.util.Date", "string");
        FIELD_MAP.put("java.sql.Date", "string");
        FIELD_MAP.put("java.sql.Timestamp", "string");
        FIELD_MAP.put("java.time.LocalDate", "string");
        FIELD_MAP.put("java.time.LocalDateTime", "string");
        FIELD_MAP.put("java.time.LocalTime", "string");
        FIELD_MAP.put("java.time.Duration", "string");
        FIELD_MAP.put("java.time.Period", "string");
        FIELD_MAP.put("java.time.ZonedDateTime", "string");
        // Upload types are listed in plain, array and parameterized List spellings because keys
        // match only as exact text, e.g.
        // java.util.List<org.springframework.web.multipart.MultipartFile> with no spaces.
        FIELD_MAP.put("org.springframework.web.multipart.MultipartFile", "file");
        FIELD_MAP.put("org.springframework.web.multipart.MultipartFile[]", "file");
        FIELD_MAP.put("java.util.List<org.springframework.web.multipart.MultipartFile>", "file");
        FIELD_MAP.put("org.springframework.web.multipart.commons.CommonsMultipartFile", "file");
        FIELD_MAP.put("org.springframework.web.multipart.commons.CommonsMultipartFile[]", "file");
        FIELD_MAP.put("java.util.List<org.springframework.web.multipart.commons.CommonsMultipartFile>", "file");
        // The reactive FilePart type gets the same three spellings, all mapping to file.
        FIELD_MAP.put("org.springframework.http.codec.multipart.FilePart", "file");
        FIELD_MAP.put("org.springframework.http.codec.multipart.FilePart[]", "file");
        FIELD_MAP.put("java.util.List<org.springframework.http.codec.multipart.FilePart>", "file");
    }
}
