/*
 * Carries the two URLs of a pre-login JSON reply, mapped from snake_case keys by Gson.
 */
package cn.obdara.entity;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class PreLoginResponse {

    @SerializedName("login_check_url")
    private String loginCheckUrl;

    @SerializedName("login_url")
    private String loginUrl;

}
