/*
 * Groups a request body with its query, cookie, restful and header parameter lists, plus a
 * string-keyed map of models.
 */
package cn.obdara.entity;

import cn.obdara.entity.v8.V8Api;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class MyParameter {

    private V8Api.Body body;
    private List<V8Api.ParameterDetail> query;
    private List<V8Api.ParameterDetail> cookie;
    private List<V8Api.ParameterDetail> restful;
    private List<V8Api.ParameterDetail> header;
    private Map<String, ModelUpload.Model> modelMap;
}
