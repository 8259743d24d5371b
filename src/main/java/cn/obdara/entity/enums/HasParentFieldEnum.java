package cn.obdara.entity.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Whether a flattened parameter key carries its parent field, e.g. "user.name" or "name".
 */
@Getter
@AllArgsConstructor
public enum HasParentFieldEnum {
    HAS("Has parent field"),
    NOT_HAS("No parent field");

    private final String desc;

    /**
     * Returns desc instead of the constant name wherever a value is turned into text.
     */
    @Override
    public String toString() {
        return desc;
    }
}
