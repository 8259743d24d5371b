/*
 * Uploads one service using the values edited in the debug panel. It takes the DTO parsed by the
 * parent class and overwrites the url, HTTP method, body and query, header, path and cookie
 * parameters of its first API-type entry with those from myRequest. Folder entries and any later
 * APIs keep their parsed values.
 */
package cn.obdara.upload.action;

import cn.obdara.common.component.tree.beans.ApiService;
import cn.obdara.entity.UploadDTO;
import cn.obdara.entity.V8Request;
import cn.obdara.entity.enums.TargetTypeEnum;
import cn.obdara.entity.v8.V8Api;

import com.intellij.openapi.project.Project;

/**
 * 支持调试功能
 **/
public class UploadDebugPanel extends UploadApiService {

    private final V8Request myRequest;

    public UploadDebugPanel(Project project, ApiService apiService, V8Request myRequest) {
        super(project, apiService);
        this.myRequest = myRequest;
    }

    @Override
    protected UploadDTO getV8ApiList() {
        UploadDTO uploadDTO = super.getV8ApiList();
        // Only the first entry whose target type is API is changed; without one the DTO is
        // returned unchanged.
        uploadDTO.getApiList().stream().filter(v8Api -> v8Api.getTargetType().equals(TargetTypeEnum.API.getName()))
                .findFirst().ifPresent(api -> {
                    api.setUrl(myRequest.getPath());
                    api.setMethod(myRequest.getMethod().toString());
                    V8Api.Request request = api.getRequest();

                    request.setBody(myRequest.getBody());
                    request.getQuery().setParameter(myRequest.getQuery());
                    request.getHeader().setParameter(myRequest.getHeader());
                    request.getRestful().setParameter(myRequest.getRestful());
                    request.getCookie().setParameter(myRequest.getCookie());
                });
        return uploadDTO;
    }
}
