/*
 * Holds JSR-303 validation group names and a flag that starts false.
 */
package cn.obdara.entity;

import java.util.List;

import lombok.Data;

/**
 * @Description: 数据验证
 */
@Data
public class ValidatedData {
    private List<String> jsr303ValidateGroups;

    private Boolean hasFlag = false;
}
