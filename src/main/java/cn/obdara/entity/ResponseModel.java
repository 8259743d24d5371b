/*
 * Pairs a response with a string-keyed map of models, as RequestModel does.
 */
package cn.obdara.entity;

import cn.obdara.entity.v8.V8Api;

import java.util.Map;

import lombok.Data;

@Data
public class ResponseModel {

    private V8Api.Response response;

    private Map<String, ModelUpload.Model> modelMap;

}
