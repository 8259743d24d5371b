/*
 * Holds one recorded HTTP call: the URL, method, time and title, the request parts (header, query,
 * rest, cookie, body) and the response body, headers and cookies. The request parts are kept
 * twice, once in the deprecated upload ParameterDetail and Body types and once in the V8Api nested
 * types. Nothing in this class links the two sets or keeps them in step.
 */
package cn.obdara.common.component.tree.beans;

import cn.obdara.common.method.HttpMethod;
import cn.obdara.deprecated.upload.Body;
import cn.obdara.deprecated.upload.ParameterDetail;
import cn.obdara.entity.ResponseCookie;
import cn.obdara.entity.v8.V8Api;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class MethodRecordDetail {
    /**
     * 请求URL
     */
    private String url;
    /**
     * 请求头
     */
    private List<ParameterDetail> header;
    /**
     * 请求query
     */
    private List<ParameterDetail> query;
    /**
     * 请求rest
     */
    private List<ParameterDetail> rest;
    /**
     * 请求cookie
     */
    private List<ParameterDetail> cookie;
    /**
     * 请求body（JSON）
     */
    private String requestBody;
    /**
     * 所有请求body
     */
    private Body body;
    /**
     * 响应body（json）
     */
    private String responseBody;
    /**
     * 响应header
     */
    private Map<String, List<String>> responseHeader;
    /**
     * 响应Cookie
     */
    private List<ResponseCookie> responseCookieList;
    /**
     * 请求方式
     */
    private HttpMethod selectedItem;
    /**
     * 请求时间
     */
    private LocalDateTime time;
    /**
     * 标题
     */
    private String title;

    /**
     * V8请求头
     */
    private List<V8Api.ParameterDetail> v8Header;

    /**
     * V8请求query
     */
    private List<V8Api.ParameterDetail> v8Query;

    /**
     * V8请求rest
     */
    private List<V8Api.ParameterDetail> v8Rest;

    /**
     * V8请求cookie
     */
    private List<V8Api.ParameterDetail> v8Cookie;

    /**
     * Request body in the V8Api form, the counterpart of the body field above.
     */
    private V8Api.Body v8Body;
}
