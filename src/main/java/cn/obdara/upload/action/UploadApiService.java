/*
 * Uploads the APIs of one service node from the API tree; an ignored service yields an empty DTO,
 * which the base class reports as "not found".
 */
package cn.obdara.upload.action;

import cn.obdara.common.component.tree.beans.ApiService;
import cn.obdara.entity.UploadDTO;
import cn.obdara.utils.parser.ApiParser;

import com.intellij.openapi.project.Project;

import java.util.Collections;

public class UploadApiService extends BaseUpload {

    protected ApiService apiService;

    public UploadApiService(Project project, ApiService apiService) {
        super(project);
        this.apiService = apiService;
    }


    @Override
    protected UploadDTO getV8ApiList() {
        if (apiService.getIsIgnored()) {
            return new UploadDTO();
        }
        return ApiParser.apiServicesParseApis(Collections.singletonList(apiService), this.project);
    }
}
