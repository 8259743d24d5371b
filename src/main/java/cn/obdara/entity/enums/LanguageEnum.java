package cn.obdara.entity.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Language of the plugin and of the cloud's messages; the header is a language tag.
 */
@Getter
@AllArgsConstructor
public enum LanguageEnum {
    EN_US("English", "en-US"),
    ZH_CN("简体中文", "zh-CN");

    private final String desc;
    /**
     * Bundle parses this with Locale.forLanguageTag, so it must stay a valid language tag.
     */
    private final String header;

    @Override
    public String toString() {
        return desc;
    }
}
