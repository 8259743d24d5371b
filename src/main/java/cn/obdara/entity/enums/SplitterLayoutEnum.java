package cn.obdara.entity.enums;

import cn.obdara.utils.IconUtil;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Layouts of the request and response areas: response inside the request tabs, or split off
 * left-right or up-down.
 */
@Getter
@AllArgsConstructor
public enum SplitterLayoutEnum {
    INCLUDE(IconUtil.THREE_LAYERS),
    LEFT_RIGHT(IconUtil.LEFT_RIGHT),
    UP_DOWN(IconUtil.UP_DOWN);

    private final Icon icon;

    /**
     * Filled by the static block below, so the declaration order of the constants decides the
     * cycle.
     */
    public static final Map<SplitterLayoutEnum, SplitterLayoutEnum> NEXT_MAP = new HashMap<>();

    // Each value points to the following one, the last wraps around to the first
    static {
        SplitterLayoutEnum[] values = values();
        for (int i = 0; i < values.length; i++) {
            // The modulo wraps the last index to 0, so UP_DOWN's next is INCLUDE.
            NEXT_MAP.put(values[i], values[(i + 1) % values.length]);
        }
    }

    public SplitterLayoutEnum getNext() {
        // Never null, since the static block gives every value an entry.
        return NEXT_MAP.get(this);
    }
}
