package cn.obdara.entity;

import lombok.Data;

/**
 * Holds only the token of a login check answer.
 */
@Data
public class LoginCheckResponse {
    /**
     * Empty while the web login is still pending.
     */
    private String token;
}
