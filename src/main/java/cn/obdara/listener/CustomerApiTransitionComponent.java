/*
 * At application component startup, converts the API tree held in CustomApiTreeStorage into V8Api
 * records and stores them in CustomApiStorage. initComponent first gives every tree node a fresh
 * snowflake hex id, then builds each V8Api and remaps its parent link through that id map.
 * buildRequest, body2V8 and parameterDetail2V8 turn the node's body and its query, restful, header
 * and cookie parameter lists into V8Api types. The converted records are grouped by project id
 * before being stored, and the source list is then cleared.
 */
package cn.obdara.listener;

import cn.obdara.deprecated.ApiTree;
import cn.obdara.deprecated.CustomApiTreeStorage;
import cn.obdara.deprecated.upload.Body;
import cn.obdara.deprecated.upload.ParameterDetail;
import cn.obdara.entity.enums.TargetTypeEnum;
import cn.obdara.entity.storage.CustomApiStorage;
import cn.obdara.entity.v8.V8Api;
import cn.obdara.utils.MyIdUtil;
import cn.hutool.core.collection.CollectionUtil;

import com.intellij.openapi.components.ApplicationComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class CustomerApiTransitionComponent implements ApplicationComponent {

    @Override
    public void initComponent() {
        CustomApiTreeStorage instance = CustomApiTreeStorage.getInstance();
        List<ApiTree> apiTreeList = instance.getCustomBaseTreeList();
        if (CollectionUtil.isEmpty(apiTreeList)) {
            return;
        }
        // Collectors.toMap throws IllegalStateException if two tree nodes share an id. Every id is
        // assigned before any node is converted, so parent references resolve whatever order the
        // nodes come in.
        Map<String, String> idMap = apiTreeList.stream().collect(Collectors.toMap(ApiTree::getId, api -> MyIdUtil.snowflakeHexString()));
        List<V8Api> v8ApiList = apiTreeList.stream().map(apiTree -> {
            V8Api v8Api = new V8Api();
            v8Api.setTargetId(idMap.get(apiTree.getId()));
            v8Api.setProjectId(CustomApiStorage.localProjectId);
            // Type code 2 becomes an API entry; every other type becomes a folder.
            v8Api.setTargetType(apiTree.getType().equals(2) ? TargetTypeEnum.API.getName() : TargetTypeEnum.FOLDER.getName());
            // A parent id with no entry in the map, such as a root node's, becomes "0", placing
            // the node at the top level.
            v8Api.setParentId(idMap.getOrDefault(apiTree.getParentId(), "0"));
            v8Api.setName(apiTree.getName());
            v8Api.setMethod(apiTree.getMethod().toString());
            v8Api.setUrl(apiTree.getUrl());
            v8Api.setSort(apiTree.getSort());
            v8Api.setRequest(buildRequest(apiTree));
            return v8Api;
        }).collect(Collectors.toList());

        // Every entry gets the same localProjectId, so grouping yields a single-key map whose
        // value is the whole converted list.
        Map<String, List<V8Api>> map = v8ApiList.stream().collect(Collectors.groupingBy(V8Api::getProjectId));
        CustomApiStorage customApiStorage = CustomApiStorage.getInstance();
        customApiStorage.setApiMap(map);
        // Clears the source tree list only after its converted contents have been written to
        // CustomApiStorage.
        apiTreeList.clear();
    }

    private V8Api.Request buildRequest(ApiTree apiTree) {
        V8Api.Request v8ApiRequest = new V8Api.Request();
        Body body = apiTree.getBody();
        if (body != null) {
            v8ApiRequest.setBody(this.body2V8(body));
        }
        // The four parameter sections are always set, with empty lists when the node has none,
        // whereas body is left unset when it is null.
        v8ApiRequest.setQuery(new V8Api.Query(this.parameterDetail2V8(apiTree.getQuery())));
        v8ApiRequest.setRestful(new V8Api.Restful(this.parameterDetail2V8(apiTree.getResful())));
        v8ApiRequest.setHeader(new V8Api.Header(this.parameterDetail2V8(apiTree.getHeader())));
        v8ApiRequest.setCookie(new V8Api.Cookie(this.parameterDetail2V8(apiTree.getCookie())));
        return v8ApiRequest;
    }

    private V8Api.Body body2V8(Body body) {
        V8Api.Body v8Body = new V8Api.Body();
        v8Body.setMode(body.getMode());
        v8Body.setParameter(this.parameterDetail2V8(body.getParameter()));
        v8Body.setRaw(body.getRaw());
        v8Body.setRawParameter(this.parameterDetail2V8(body.getRawPara()));
        return v8Body;
    }

    private List<V8Api.ParameterDetail> parameterDetail2V8(List<ParameterDetail> parameterDetailList) {
        // Null or empty input yields a new mutable empty list rather than null.
        if (CollectionUtil.isEmpty(parameterDetailList)) {
            return new ArrayList<>();
        }

        return parameterDetailList.stream().map(param -> {
            V8Api.ParameterDetail parameterDetail = new V8Api.ParameterDetail();
            // Each converted parameter receives a new snowflake hex id; no id is carried over from
            // the source parameter.
            parameterDetail.setParamId(MyIdUtil.snowflakeHexString());
            parameterDetail.setKey(param.getKey());
            parameterDetail.setValue(param.getValue());
            parameterDetail.setDescription(param.getDescription());
            // Flags are normalised to 1 or -1: isChecked becomes 1 only when the source value is
            // 1, so 0 or 2 both become -1.
            parameterDetail.setIsChecked(param.getIsChecked() == 1 ? 1 : -1);
            // notNull is read as a string: only "1" becomes 1, and any other string, such as "0",
            // becomes -1.
            parameterDetail.setNotNull(param.getNotNull().equals("1") ? 1 : -1);
            parameterDetail.setFieldType(param.getFieldType());
            return parameterDetail;
        }).collect(Collectors.toList());
    }
}
