package cn.obdara.entity.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Parts of a request; the name is the tab title, and COOKIE's is also the header name.
 */
@Getter
@AllArgsConstructor
public enum ParamInTypeEnum {
    HEADER("Header"),
    QUERY("Query"),
    PATH("Path"),
    BODY("Body"),
    COOKIE("Cookie"),
    RESPONSE("Response");

    /**
     * No toString override, so printing a value gives the constant name, not this text.
     */
    private final String name;
}
