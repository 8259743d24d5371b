/*
 * Lombok data pair of a key and a value, with an empty constructor and an all-fields constructor.
 */
package cn.obdara.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ParamMappingDTO {
    private String key;
    private String value;
}
