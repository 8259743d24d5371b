package cn.obdara.deprecated.upload;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

/**
 * Parameter of the old format, still read from old records and trees.
 */
@Data
public class ParameterDetail implements Serializable {
    private String key;
    private String value;
    private String description;
    /**
     * 1 checked
     */
    @SerializedName("is_checked")
    private Integer isChecked;
    /**
     * "1" required
     */
    @SerializedName("not_null")
    private String notNull;
    @SerializedName("field_type")
    private String fieldType;
}
