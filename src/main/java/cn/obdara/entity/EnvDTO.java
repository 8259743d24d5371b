/*
 * Pairs an environment name with its URLs; LinkedHashMap keeps the entries in insertion order.
 */
package cn.obdara.entity;

import java.util.LinkedHashMap;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class EnvDTO {

    private String env;

    private LinkedHashMap<String,String> urlMap = new LinkedHashMap<>();

}
