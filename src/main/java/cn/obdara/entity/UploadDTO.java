/*
 * Bundles a list of APIs, which starts empty instead of null, with a string-keyed map of models.
 */
package cn.obdara.entity;

import cn.obdara.entity.v8.V8Api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class UploadDTO {

    private List<V8Api> apiList = new ArrayList<>();

    private Map<String, ModelUpload.Model> modelMap;

}
