/*
 * Upload payload naming a project, a folder and a list of Api entries; Gson writes project_id and
 * is_socket, and is_socket defaults to 1.
 */
package cn.obdara.deprecated.upload;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class UploadRequest implements Serializable {
    @SerializedName("project_id")
    private String projectId;
    @SerializedName("is_socket")
    private Integer isSocket = 1;
    private String folder;
    private List<Api> apis;
}
