/*
 * Pairs a request with a string-keyed map of models, and is marked Serializable.
 */
package cn.obdara.entity;

import cn.obdara.entity.v8.V8Api;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

@Data
public class RequestModel implements Serializable {

    private V8Api.Request request;

    private Map<String, ModelUpload.Model> modelMap;

}
