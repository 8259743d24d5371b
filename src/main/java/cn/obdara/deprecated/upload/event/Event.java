/*
 * Holds pre-request and test script text, and both default to empty strings rather than null.
 */
package cn.obdara.deprecated.upload.event;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class Event {
    @SerializedName("pre_script")
    private String preScript="";
    private String test="";
}
