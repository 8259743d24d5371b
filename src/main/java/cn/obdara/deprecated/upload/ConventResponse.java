/*
 * Pairs a target id with a local id, read by Gson from target_id and local_id.
 */
package cn.obdara.deprecated.upload;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class ConventResponse {
    @SerializedName("target_id")
    private String targetId;
    @SerializedName("local_id")
    private String localId;
}
