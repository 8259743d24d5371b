/*
 * Holds a single layout; toString returns its description, so combo boxes list it by that text.
 */
package cn.obdara.entity.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Folder layout of uploaded APIs.
 */
@Getter
@AllArgsConstructor
public enum ApiRouteTypeEnum {
    MODULE_CLASS_NAME("Module / Class / API");

    private final String desc;

    @Override
    public String toString() {
        return desc;
    }
}
