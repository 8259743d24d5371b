/*
 * Models a project item, either a folder or an API, with snake_case JSON names set by
 * SerializedName so it can be stored locally and exchanged with the cloud. Request groups the
 * auth, body, header, query, path (restful) and cookie parts plus pre and post tasks; each
 * parameter part is a list of ParameterDetail rows. Response holds examples, each with an Expect
 * that carries a default flag and a schema. The kind of item is read from targetType, and the icon
 * and path are derived from targetType, method and url.
 */
package cn.obdara.entity.v8;

import cn.obdara.common.method.HttpMethod;
import cn.obdara.entity.enums.BodyEnum;
import cn.obdara.entity.enums.TargetTypeEnum;
import cn.obdara.utils.IconUtil;
import cn.obdara.utils.MyIdUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One folder or API of a project, as kept locally and exchanged with the cloud.
 */
@Data
public class V8Api {

    /**
     * 目标接口id -> String -> 接口唯一标识; a new item gets a fresh local id
     */
    @SerializedName("target_id")
    private String targetId = MyIdUtil.snowflakeHexString();

    /**
     * "0" for the project root
     */
    @SerializedName("parent_id")
    private String parentId;

    @SerializedName("project_id")
    private String projectId;

    /**
     * TargetTypeEnum name
     */
    @SerializedName("target_type")
    private String targetType;

    private String name;

    /**
     * HttpMethod constant name
     */
    private String method = HttpMethod.GET.name();

    /**
     * Path, possibly with a query string
     */
    private String url = "";

    private Integer sort;

    /**
     * Cloud version; 0 for an item never pushed
     */
    private Integer version = 0;

    /**
     * Version per cloud project an item of the local project was pushed to
     */
    @SerializedName("version_map")
    private Map<String, Integer> versionMap = new HashMap<>();

    @SerializedName("is_local")
    private Integer isLocal;

    @SerializedName("is_module")
    private Integer isModule;

    @SerializedName("server_id")
    private String serverId;

    private String description;

    /**
     * request and response start as empty instances, and so do their nested parts and lists, so a
     * new item can be filled through nested getters without null checks.
     */
    private Request request = new Request();

    private Response response = new Response();

    /**
     * The url without its query string.
     */
    public String getPath() {
        // subBefore with isLastSeparator false cuts at the first '?', so "/users?id=1&x=2" gives
        // "/users"; a url without '?' comes back whole.
        return StrUtil.subBefore(url, '?', false);
    }

    public Icon getIcon() {
        // Folders get the folder icon; for anything else method must be an HttpMethod constant
        // name, since valueOf throws IllegalArgumentException on any other string, and the icon
        // then comes from the per-method map.
        return isTargetType(TargetTypeEnum.FOLDER) ? IconUtil.FOLDER : IconUtil.METHOD.get(HttpMethod.valueOf(method));
    }

    public boolean isTargetType(TargetTypeEnum targetTypeEnum) {
        // Compares the enum's name with the stored string, so a null targetType matches neither
        // kind.
        return targetTypeEnum.getName().equals(targetType);
    }

    @Data
    public static class Request {
        /**
         * auth, the task arrays and rawSchema start null, unlike the parameter parts beside them.
         */
        private JSONObject auth;
        private Body body = new Body();
        private Header header = new Header();
        private Query query = new Query();
        private Restful restful = new Restful();
        private Cookie cookie = new Cookie();
        @SerializedName("pre_tasks")
        private JSONArray preTasks;
        @SerializedName("post_tasks")
        private JSONArray postTasks;
    }

    @Data
    public static class Body {
        /**
         * BodyEnum name, or the RawEnum name of a raw body
         */
        private String mode = BodyEnum.NONE.getName();
        private List<ParameterDetail> parameter = new ArrayList<>();
        /**
         * Starts empty rather than null, like the parameter lists beside it.
         */
        private String raw = "";
        @SerializedName("raw_parameter")
        private List<ParameterDetail> rawParameter = new ArrayList<>();
        @SerializedName("raw_schema")
        private JSONObject rawSchema;
    }

    /**
     * Header, Query, Cookie and Restful each wrap one list; the all-args constructor lets an
     * existing list be wrapped directly, e.g. new Query(list).
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Header {
        private List<ParameterDetail> parameter = new ArrayList<>();
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Query {
        private List<ParameterDetail> parameter = new ArrayList<>();
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Cookie {
        private List<ParameterDetail> parameter = new ArrayList<>();
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Restful {
        private List<ParameterDetail> parameter = new ArrayList<>();
    }

    /**
     * One row of a parameter table; every field starts null, so a new row has no key, value or
     * flags until they are set.
     */
    @Data
    public static class ParameterDetail {
        @SerializedName("param_id")
        private String paramId;
        private String key;
        private String value;
        private String description;
        /**
         * 1 checked, -1 not
         */
        @SerializedName("is_checked")
        private Integer isChecked;
        /**
         * 1 required, -1 not
         */
        @SerializedName("not_null")
        private Integer notNull;
        /**
         * A DataTypes value
         */
        @SerializedName("field_type")
        private String fieldType;
    }

    @Data
    public static class Response {
        private List<Example> example = new ArrayList<>();
    }

    @Data
    public static class Example {
        /**
         * Starts null, unlike the example list that holds it.
         */
        private Expect expect;
    }

    @Data
    public static class Expect {
        @SerializedName("is_default")
        private Integer isDefault;
        private JSONObject schema;
    }
}
