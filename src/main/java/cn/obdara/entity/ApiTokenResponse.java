/*
 * Receives an API token, which Gson reads from the JSON key api_token.
 */
package cn.obdara.entity;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class ApiTokenResponse {
    @SerializedName("api_token")
    private String apiToken;
}
