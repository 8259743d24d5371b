/*
 * Lombok @Data bean that groups an endpoint's path, URL and HTTP method with its header, query,
 * restful and cookie parameter lists, a body, a response result, a timestamp and a title.
 */
package cn.obdara.entity.storage;

import cn.obdara.common.method.HttpMethod;
import cn.obdara.entity.ResponseResult;
import cn.obdara.entity.v8.V8Api;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

@Data
public class MethodRecord {

    private String path;

    private String url;

    private HttpMethod httpMethod;

    private List<V8Api.ParameterDetail> v8Header;

    private List<V8Api.ParameterDetail> v8Query;

    private List<V8Api.ParameterDetail> v8Restful;

    private List<V8Api.ParameterDetail> v8Cookie;

    private V8Api.Body v8Body;

    private ResponseResult responseResult;

    private LocalDateTime time;

    //名称
    private String title;
}
