/*
 * Names a set of folders for a project and a target, mapped by Gson to the project_id and
 * target_id keys.
 */
package cn.obdara.deprecated.upload;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

import lombok.Data;

@Data
public class Folder {
    @SerializedName("project_id")
    private String projectId;
    @SerializedName("target_id")
    private String targetId;
    private Set<String> folder;
}
