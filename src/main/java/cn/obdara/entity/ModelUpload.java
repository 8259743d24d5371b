package cn.obdara.entity;

import cn.hutool.json.JSONObject;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

/**
 * Body of the model upload; each model's id is the local "source" id the server maps to its own.
 */
@Data
public class ModelUpload {
    /**
     * SerializedName keeps the snake_case keys, so renaming a field leaves its key unchanged.
     */
    @SerializedName("project_id")
    private String projectId;

    private List<Model> models;

    @Data
    public static class Model {
        @SerializedName("model_id")
        private String modelId;
        @SerializedName("model_type")
        private String modelType;
        private String description;
        @SerializedName("parent_id")
        private String parentId;
        private JSONObject schema;
        /**
         * Full class name
         */
        private String name;
        /**
         * The shown name; name holds the full class name.
         */
        @SerializedName("display_name")
        private String displayName;
    }
}
