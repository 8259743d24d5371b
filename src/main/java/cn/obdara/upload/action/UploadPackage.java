/*
 * Uploads a given list of ApiService entries instead of scanned classes. getV8ApiList parses that
 * list through ApiParser, and a null or empty list gives an empty UploadDTO.
 */
package cn.obdara.upload.action;

import cn.obdara.common.component.tree.beans.ApiService;
import cn.obdara.entity.UploadDTO;
import cn.obdara.utils.parser.ApiParser;
import cn.hutool.core.collection.CollectionUtil;

import com.intellij.openapi.project.Project;

import java.util.List;

public class UploadPackage extends BaseUpload {

    private final List<ApiService> apiServices;

    public UploadPackage(Project project, List<ApiService> apiServices) {
        super(project);
        this.apiServices = apiServices;
    }


    @Override
    protected UploadDTO getV8ApiList() {
        if (CollectionUtil.isEmpty(apiServices)) {
            return new UploadDTO();
        }

        return ApiParser.apiServicesParseApis(apiServices, project);
    }
}
