package cn.obdara.entity.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Resolution of a push conflict, shown in the conflict dialog by its text.
 */
@Getter
@AllArgsConstructor
public enum ConflictTypeEnum {
    LOCAL("Keep local and push"),
    CLOUD("Keep cloud and push the rest");

    private final String desc;

    /**
     * Returns desc instead of the constant name wherever a value is turned into text.
     */
    @Override
    public String toString() {
        return desc;
    }
}
