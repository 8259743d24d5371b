/*
 * Pairs a string-keyed map of ModelUpload.Model values with a Hutool JSON schema object, so both
 * can be returned as one result.
 */
package cn.obdara.entity;

import cn.hutool.json.JSONObject;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ConversionResult {
    private Map<String, ModelUpload.Model> modelMap;
    private JSONObject targetSchema;
}
