package cn.obdara.deprecated;

import cn.obdara.common.method.HttpMethod;
import cn.obdara.deprecated.upload.Body;
import cn.obdara.deprecated.upload.ParameterDetail;

import java.util.List;

import lombok.Data;

/**
 * Old manual-API tree node, read once to move it into CustomApiStorage.
 */
@Data
public class ApiTree {
    private String id;
    private String parentId;
    /**
     * 2 for an API, anything else a folder
     */
    private Integer type;
    private String name;
    private HttpMethod method;
    private String url;
    /**
     * Kept as read; this class does no ordering of its own.
     */
    private Integer sort;
    private Body body;
    private List<ParameterDetail> query;
    /**
     * Spelled as in the stored data; renaming it changes the key it is read under.
     */
    private List<ParameterDetail> resful;
    private List<ParameterDetail> header;
    private List<ParameterDetail> cookie;
}
