/*
 * Lombok data holder for one endpoint: its HTTP method and path, the PsiMethod and PsiClass it
 * came from, a summary, and deprecated and ignored flags that start false. getIcon looks up the
 * icon for the HTTP method in IconUtil.METHOD.
 */
package cn.obdara.common.component.tree.beans;

import cn.obdara.common.method.HttpMethod;
import cn.obdara.utils.IconUtil;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;

import javax.swing.Icon;

import lombok.Data;

/**
 * One endpoint of a scanned controller.
 */
@Data
public class ApiService {
    private HttpMethod method;
    private String path;
    private PsiMethod psiMethod;
    /**
     * Summary of the method
     */
    private String node;
    private PsiClass psiClass;
    private Boolean isDeprecated = Boolean.FALSE;
    private Boolean isIgnored = Boolean.FALSE;

    public ApiService(HttpMethod method, String path, PsiMethod psiMethod, String node, PsiClass psiClass) {
        this.method = method;
        this.path = path;
        this.psiMethod = psiMethod;
        this.node = node;
        this.psiClass = psiClass;
    }

    public Icon getIcon() {
        return IconUtil.METHOD.get(method);
    }
}
