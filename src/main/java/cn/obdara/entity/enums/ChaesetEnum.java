package cn.obdara.entity.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Charsets offered for decoding a response; name is the Java charset name.
 */
@Getter
@AllArgsConstructor
public enum ChaesetEnum {
    UTF_8("UTF-8"),
    GBK("GBK"),
    ISO_8859_1("ISO-8859-1");

    private final String name;

    /**
     * The Java charset name shows in lists and can be passed to Charset.forName.
     */
    @Override
    public String toString() {
        return name;
    }
}
