package cn.obdara.entity.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Whether an upload overwrites the response already stored in the cloud; the code is sent.
 */
@Getter
@AllArgsConstructor
public enum ResponseStrategyEnum {
    COVER("Cover the cloud response", 1),
    NOT_COVER("Keep the cloud response", -1);

    private final String desc;
    /**
     * 1 covers and -1 keeps, the same 1/-1 convention as the flags of V8Api.ParameterDetail.
     */
    private final Integer code;

    @Override
    public String toString() {
        return desc;
    }
}
