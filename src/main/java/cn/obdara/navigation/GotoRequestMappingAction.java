/*
 * Opens a search-by-name popup over the project's API URLs and navigates to the item the user
 * picks. Each run builds a GotoRequestMappingModel fed by one RestServiceContributor, which gets
 * the stored position and the module of the file in the editor, and installs an HTTP-method filter
 * whose saved choice comes from getFilterConfiguration. Subclasses pass their own text, icon and
 * position through the protected constructor and may override getFilterConfiguration to keep the
 * filter choice apart.
 */
package cn.obdara.navigation;

import cn.obdara.common.method.HttpMethod;
import cn.obdara.navigation.search.RestServiceContributor;
import cn.obdara.utils.IconUtil;
import cn.obdara.utils.data.Bundle;

import com.intellij.ide.actions.GotoActionBase;
import com.intellij.ide.util.gotoByName.ChooseByNameFilter;
import com.intellij.ide.util.gotoByName.ChooseByNameFilterConfiguration;
import com.intellij.ide.util.gotoByName.ChooseByNamePopup;
import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Popup that finds an API by its URL and jumps to its source.
 */
public class GotoRequestMappingAction extends GotoActionBase implements DumbAware {

    /**
     * Passed to the found items: 1 jumps to the source, null selects the API in the tree.
     */
    private final Integer position;

    /**
     * The title comes from the bundle when the action is created, so it is in the language set at
     * that moment.
     */
    public GotoRequestMappingAction() {
        this(Bundle.getString("action.GotoRequestMapping.text"), IconUtil.JUMP, 1);
    }

    protected GotoRequestMappingAction(String text, Icon icon, @Nullable Integer position) {
        this.position = position;
        // The template presentation is what each shown copy of the action starts from.
        getTemplatePresentation().setText(text);
        getTemplatePresentation().setIcon(icon);
    }

    @Override
    protected void gotoActionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        // The module of the file in the editor, for the "Limit to this module" checkbox.
        PsiElement context = getPsiContext(e);
        // With no PSI context the module stays null, and the contributor then does not narrow the
        // list to one module.
        Module module = context == null ? null : ModuleUtil.findModuleForPsiElement(context);
        // A new contributor per run, so the APIs it caches are scanned afresh each time the popup
        // opens.
        GotoRequestMappingModel model = new GotoRequestMappingModel(project, new ChooseByNameContributor[]{new RestServiceContributor(position, module)});
        showNavigationPopup(e, model, new GotoActionCallback<HttpMethod>() {
            @Override
            protected ChooseByNameFilter<HttpMethod> createFilter(@NotNull ChooseByNamePopup popup) {
                // The filter offers every HttpMethod, labelled by its constant name and method
                // icon, and keeps the ticked ones in this action's configuration.
                return new ChooseByNameFilter<>(popup, model, getFilterConfiguration(project), project) {
                    @Override
                    protected String textForFilterValue(@NotNull HttpMethod value) {
                        return value.name();
                    }

                    @Override
                    protected Icon iconForFilterValue(@NotNull HttpMethod value) {
                        return IconUtil.METHOD.get(value);
                    }

                    @NotNull
                    @Override
                    protected Collection<HttpMethod> getAllFilterValues() {
                        return List.of(HttpMethod.values());
                    }
                };
            }

            // Elements come from the contributor as NavigationItem arrays, so the cast holds;
            // navigate(true) also moves focus to the target.
            @Override
            public void elementChosen(ChooseByNamePopup popup, Object element) {
                ((NavigationItem) element).navigate(true);
            }
        });
    }

    /**
     * Where the HTTP-method filter's choice is kept.
     */
    protected ChooseByNameFilterConfiguration<HttpMethod> getFilterConfiguration(Project project) {
        return GotoRequestMappingConfiguration.getInstance(project);
    }
}
