/*
 * Two-state toggle for whether a library is shown, pairing a Boolean code with its icon. The
 * static block links each constant to its successor, so repeated `getNext` calls cycle NOT, WITH,
 * NOT.
 */
package cn.obdara.entity.enums;

import cn.obdara.utils.IconUtil;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import lombok.Getter;

@Getter
public enum WithLibraryEnum {
    NOT(false, IconUtil.APIPOST_NOT_SHOW_LIB),
    WITH(true, IconUtil.SHOW_LIB);

    private final Boolean code;
    private final Icon icon;

    /**
     * Filled by the static block below. It runs after the constants exist, so `values()` is
     * complete.
     */
    public static final Map<WithLibraryEnum, WithLibraryEnum> NEXT_MAP = new HashMap<>();

    WithLibraryEnum(Boolean code, Icon icon) {
        this.code = code;
        this.icon = icon;
    }

    // Each value points to the following one, the last wraps around to the first
    static {
        final WithLibraryEnum[] values = WithLibraryEnum.values();
        int length = values.length;
        for (int i = 0; i < length; i++) {
            // With two constants this yields NOT→WITH and WITH→NOT.
            if (i < length - 1) {
                NEXT_MAP.put(values[i], values[i + 1]);
            } else {
                NEXT_MAP.put(values[i], values[0]);
            }
        }
    }

    /**
     * Lets a toggle button advance to the next state without knowing the constants.
     */
    public WithLibraryEnum getNext() {
        return NEXT_MAP.get(this);
    }
}
