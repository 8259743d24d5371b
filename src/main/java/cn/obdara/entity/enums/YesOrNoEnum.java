/*
 * Yes/no enum with a display description and an integer code (1 or -1). Jackson turns a JSON
 * integer into a constant through `getByCode`.
 */
package cn.obdara.entity.enums;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@NoArgsConstructor
@AllArgsConstructor
public enum YesOrNoEnum {

    YES("是", 1),
    NO("否", -1);

    private String desc;
    private Integer code;

    /**
     * Any code other than 1 or -1, including null, yields null rather than an exception.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static YesOrNoEnum getByCode(Integer code) {
        return Arrays.stream(YesOrNoEnum.values())
                .filter(yesOrNoEnum -> yesOrNoEnum.getCode().equals(code))
                .findAny()
                .orElse(null);
    }

    /**
     * Null or NO both give false.
     */
    public static Boolean isTrue(YesOrNoEnum yesOrNoEnum) {
       return YES.equals(yesOrNoEnum);
    }
}
