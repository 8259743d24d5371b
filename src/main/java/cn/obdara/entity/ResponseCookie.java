package cn.obdara.entity;

import lombok.Data;

@Data
public class ResponseCookie {
    private String name;
    private String value;
    /**
     * Kept as text; compare as strings, not booleans.
     */
    private String httpOnly;
    private String domain;
    /**
     * "-" for a session cookie, else yyyy-MM-dd HH:mm:ss
     */
    private String expires;
    private String path;
    private String secure;
}
