/*
 * Lombok data holder for one request: its URL, path and method, four lists of
 * V8Api.ParameterDetail, one per parameter location, and its V8Api.Body.
 */
package cn.obdara.entity;

import cn.obdara.common.method.HttpMethod;
import cn.obdara.entity.v8.V8Api;

import java.util.List;

import lombok.Data;

/**
 * The request being sent from a request area.
 */
@Data
public class V8Request {
    private String url;
    private String path;
    private HttpMethod method;
    private List<V8Api.ParameterDetail> header;
    private List<V8Api.ParameterDetail> query;
    private List<V8Api.ParameterDetail> restful;
    private List<V8Api.ParameterDetail> cookie;
    private V8Api.Body body;
}
