/*
 * Wraps a PSI element found for a REST endpoint as an IntelliJ navigation item for search results.
 * The constructor derives the method and the navigation target from that element and computes the
 * API summary once. The name, the presentation and the icon are built from the url, that summary
 * and the HTTP method. navigate() either jumps to the source element or opens the API service
 * tree, depending on the position that the caller sets afterwards through setPosition.
 */
package cn.obdara.navigation.search;

import cn.obdara.common.method.HttpMethod;
import cn.obdara.utils.Actions;
import cn.obdara.utils.IconUtil;
import cn.obdara.utils.parser.ApiParser;

import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.module.Module;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;

import java.util.Objects;

import javax.swing.Icon;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Navigation Item
 *
 */
public class RestServiceItem implements NavigationItem {
    private final PsiElement psiElement;
    private PsiMethod psiMethod;
    private Module module;
    private HttpMethod method;
    private String url;
    private Navigatable navigationElement;
    /**
     * Fixed at construction from the method known then, so a later setPsiMethod does not change
     * the name or the presentable text.
     */
    private final String apiSummary;
    /**
     * Only the value 1 sends navigate() to the source element; null or any other value opens the
     * service tree instead.
     */
    private Integer position;

    public RestServiceItem(PsiElement psiElement, HttpMethod method, String url) {
        this.psiElement = psiElement;
        if (psiElement instanceof PsiMethod) {
            this.psiMethod = (PsiMethod) psiElement;
        }
        // With a null method the field stays null, and getIcon looks up the icon with that null.
        if (null != method) {
            this.method = method;
        }
        this.url = url;
        if (psiElement instanceof Navigatable) {
            navigationElement = (Navigatable) psiElement;
        }
        // psiMethod is still null here when the element is not a PsiMethod, and ApiParser receives
        // that null as it is.
        this.apiSummary = ApiParser.getApiSummary(psiMethod);
    }

    @Nullable
    @Override
    public String getName() {
        // Joined with no separator, so url "/user" and summary "List" give "/userList"; the
        // presentable text below puts "#" between them.
        return url.concat(apiSummary);
    }

    @Contract(" -> new")
    @Nullable
    @Override
    public ItemPresentation getPresentation() {
        return new ItemPresentation() {
            @Nullable
            @Override
            public String getPresentableText() {
                return url + "#" + apiSummary;
            }

            @Override
            public String getLocationString() {
                // Class names, method names and resolve scopes are PSI reads, so they run inside
                // ReadAction.compute; for example, method "get" in class "UserController" yields
                // "(UserController#get) in " followed by the scope name.
                return ReadAction.compute(() -> {
                    String tmp = "";
                    if (psiElement instanceof PsiMethod) {
                        PsiMethod psiMethod = (PsiMethod) psiElement;
                        final PsiClass psiClass = psiMethod.getContainingClass();
                        if (psiClass != null) {
                            tmp = psiClass.getName();
                        }
                        // With no containing class the text starts with "#".
                        tmp += "#" + psiMethod.getName();
                        tmp = "(" + tmp + ")";
                    }
                    // A non-method element has no class part, so the result reads " in <scope>".
                    if (psiElement != null) {
                        tmp += " in " + psiElement.getResolveScope().getDisplayName();
                    }
                    return tmp;
                });
            }

            @NotNull
            @Override
            public Icon getIcon(boolean unused) {
                // The icon is looked up by the HTTP method in the IconUtil.METHOD table.
                return IconUtil.METHOD.get(method);
            }
        };
    }

    @Override
    public void navigate(boolean requestFocus) {
        // Elements that are not Navigatable make this a no-op whatever the position.
        if (navigationElement != null) {
            if (Objects.equals(position, 1)) {
                navigationElement.navigate(requestFocus);
                return;
            }
            // Uses the current psiMethod and url fields, so values changed through the setters are
            // the ones that reach the tree.
            Actions.gotoApiServiceTree(psiMethod, url);
        }
    }

    @Override
    public boolean canNavigate() {
        return navigationElement.canNavigate();
    }

    @Override
    public boolean canNavigateToSource() {
        return true;
    }

    public Module getModule() {
        return module;
    }

    public void setModule(Module module) {
        this.module = module;
    }

    public PsiMethod getPsiMethod() {
        return psiMethod;
    }

    public void setPsiMethod(PsiMethod psiMethod) {
        this.psiMethod = psiMethod;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public PsiElement getPsiElement() {
        return psiElement;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }
}
