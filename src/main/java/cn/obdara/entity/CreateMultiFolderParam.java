/*
 * Describes a request that creates folders under a target in a project; each SonFolderName carries
 * ids and a sort order and can hold child folders, forming a tree.
 */
package cn.obdara.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

@Data
public class CreateMultiFolderParam {
    @SerializedName("project_id")
    private String projectId;

    @SerializedName("target_id")
    private String targetId;

    @SerializedName("multi_folder")
    private List<SonFolderName> multiFolderList;

    @Data
    public static class SonFolderName {
        @SerializedName("folder_name")
        private String folderName;

        @SerializedName("server_id")
        private String serverId;

        @SerializedName("local_id")
        private String localId;

        @SerializedName("target_id")
        private String targetId;

        /**
         * Gson skips transient fields, so parentId is never written to the JSON and exists only in
         * memory.
         */
        private transient String parentId;

        private Integer sort;


        /**
         * Uses the enclosing type, so folders can nest to any depth through this list.
         */
        @SerializedName("son_folder_names")
        private List<SonFolderName> sonFolderNames;
    }
}
