/*
 * Gson-mapped result of a manual push, carrying the new and previous target interface ids plus a
 * version number.
 */
package cn.obdara.entity.v8;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

/**
 * 手动推送结果
 *
 */
@Data
public class ManualPushResponse {

    /**
     * 目标接口id -> String -> 接口唯一标识
     */
    @SerializedName("target_id")
    private String targetId;

    /**
     * 旧的目标接口id -> String -> 接口唯一标识
     */
    @SerializedName("old_target_id")
    private String oldTargetId;

    private Integer version;

}
