/*
 * Describes a Gson-serialized request that creates environments for one project, with snake_case
 * JSON keys; each Env holds a name and a list of Server entries.
 */
package cn.obdara.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
public class CreateEnvParam {
    @SerializedName("project_id")
    private String projectId;

    @SerializedName("env_list")
    private List<Env> envList;

    @Data
    public static class Env {
        private String name;
        @SerializedName("server_list")
        private List<Server> serverList;
    }

    /**
     * The all-args constructor lets a server entry be built in one call as new Server(name,
     * preUrl).
     */
    @AllArgsConstructor
    @NoArgsConstructor
    @Data
    public static class Server {
        private String name;
        @SerializedName("pre_url")
        private String preUrl;
    }
}
