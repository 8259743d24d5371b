/*
 * Base for actions on request-mapped methods: update resolves the selected method into API
 * services and shows the action only when that succeeds. The class path comes from
 * Spring.getClassPath with the request-mapping annotations, and the services come from
 * getApiService with the annotation-to-HttpMethod map, both read from AnnotationMappingStorage.
 * Subclasses read the result from apiServices in actionPerformed, so they rely on update having
 * run for the same element.
 */
package cn.obdara.action.method;

import cn.obdara.action.BaseAction;
import cn.obdara.common.component.tree.beans.ApiService;
import cn.obdara.common.method.HttpMethod;
import cn.obdara.entity.storage.AnnotationMappingStorage;
import cn.obdara.utils.scanner.framework.Spring;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class AnnotatedMethodAction extends BaseAction {
    protected List<ApiService> apiServices;

    @Override
    public void update(@NotNull AnActionEvent e) {
        PsiElement psiElement = e.getData(CommonDataKeys.PSI_ELEMENT);
        boolean visible = false;
        if (psiElement instanceof PsiMethod method) {
            PsiClass psiClass = method.getContainingClass();
            if (psiClass != null) {
                AnnotationMappingStorage annotationMappingStorage = AnnotationMappingStorage.getInstance();
                Set<String> requestMappingAnnoSet = annotationMappingStorage.getRequestMappingAnno();
                String classPath = Spring.getInstance().getClassPath(psiClass, requestMappingAnnoSet);
                Map<String, HttpMethod> requestMappingMap = annotationMappingStorage.getRequestMappingMap();
                apiServices = Spring.getInstance().getApiService(method, classPath, psiClass, requestMappingMap);
                // A null result hides the action; an empty list still shows it.
                visible = (apiServices != null);
            }
        }
        e.getPresentation().setVisible(visible);
    }
}
