/*
 * Gson reads server_list into a list of ServerList entries, each holding a name and its server_id.
 */
package cn.obdara.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

@Data
public class ServerResponse {
    @SerializedName("server_list")
    private List<ServerList> serverList;

    @Data
    public static class ServerList {
        private String name;
        @SerializedName("server_id")
        private String serverId;
    }
}
