/*
 * Uploads the APIs of a given list of classes; the protected constructor leaves the list unset
 * until a subclass fills it through the generated setter.
 */
package cn.obdara.upload.action;

import cn.obdara.entity.UploadDTO;
import cn.obdara.utils.parser.ApiParser;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;

import java.util.List;

import lombok.Setter;

public class UploadClass extends BaseUpload {

    @Setter
    protected List<PsiClass> psiClassList;

    public UploadClass(Project project, List<PsiClass> psiClassList) {
        super(project);
        this.psiClassList = psiClassList;
    }

    protected UploadClass(Project project) {
        super(project);
    }

    @Override
    protected UploadDTO getV8ApiList() {
        return ApiParser.classParseApis(psiClassList, this.project);
    }
}
