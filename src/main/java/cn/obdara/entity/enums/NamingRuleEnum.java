package cn.obdara.entity.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * How parameter and field names are written.
 */
@Getter
@AllArgsConstructor
public enum NamingRuleEnum {
    KEEP_INTACT("Keep intact");

    private final String desc;

    /**
     * Prints desc rather than the constant name.
     */
    @Override
    public String toString() {
        return desc;
    }
}
