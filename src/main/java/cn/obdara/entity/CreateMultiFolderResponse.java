/*
 * Holds one folder entry read from snake_case JSON by Gson; sonFolderNames nests the same type, so
 * a reply forms a folder tree.
 */
package cn.obdara.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

@Data
public class CreateMultiFolderResponse {


    @SerializedName("folder_name")
    private String folderName;

    @SerializedName("target_id")
    private String targetId;

    @SerializedName("local_id")
    private String localId;

    @SerializedName("son_folder_names")
    private List<CreateMultiFolderResponse> sonFolderNames;

}
