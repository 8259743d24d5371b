/*
 * Declares the contract a web-framework scanner offers: listing the API services found in a
 * module, and parsing a method's parameters, with overloads that add generic type bindings and a
 * model map. The static getJavaHelpers returns a fixed-size, one-element list holding only the
 * Spring scanner.
 */
package cn.obdara.utils.scanner;

import cn.obdara.common.component.tree.beans.ApiService;
import cn.obdara.entity.ModelUpload;
import cn.obdara.entity.MyParameter;
import cn.obdara.utils.scanner.framework.Spring;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiType;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface IFrameworkHelper<C> {

    @NotNull
    static List<IJavaFramework> getJavaHelpers() {
        return Arrays.asList(Spring.getInstance());
    }



    Collection<ApiService> getService(@NotNull Project project, @NotNull Module module);

    MyParameter getAllParameter(PsiMethod psiMethod);

    MyParameter getAllParameter(PsiMethod psiMethod, Map<String, PsiType> genericInfo);

    MyParameter getAllParameter(PsiMethod psiMethod, Map<String, PsiType> genericInfo, Map<String, ModelUpload.Model> currentModelMap);


}
