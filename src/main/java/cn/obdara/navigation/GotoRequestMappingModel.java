/*
 * Model behind a goto popup of RestServiceItem entries, letting the platform filter them by
 * HttpMethod and match them by case-insensitive substring. It supplies the prompt and no-match
 * texts from Bundle and splits names on "/" and "?". The "Limit to this module" checkbox state is
 * persisted in PropertiesComponent under GoToRestService.OnlyCurrentModule.
 */
package cn.obdara.navigation;

import cn.obdara.common.method.HttpMethod;
import cn.obdara.navigation.search.RestServiceItem;
import cn.obdara.utils.data.Bundle;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.ide.util.gotoByName.CustomMatcherModel;
import com.intellij.ide.util.gotoByName.FilteringGotoByModel;
import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;

import java.util.Collection;
import java.util.Locale;

import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GotoRequestMappingModel  extends FilteringGotoByModel<HttpMethod> implements DumbAware, CustomMatcherModel {
    protected GotoRequestMappingModel(@NotNull Project project, @NotNull ChooseByNameContributor[] contributors) {
        super(project, contributors);
    }

    @Nullable
    protected HttpMethod filterValueFor(NavigationItem item) {
        // Elements that are not RestServiceItem yield null rather than a method.
        return item instanceof RestServiceItem ? ((RestServiceItem)item).getMethod() : null;
    }

    @Nullable
    protected synchronized Collection<HttpMethod> getFilterItems() {
        return super.getFilterItems();
    }

    public String getPromptText() {
        return Bundle.getString("search.view.Title");
    }

    @NotNull
    public String getNotInMessage() {
        return Bundle.getString("search.no.matches.found.in.project", this.getProject().getName());
    }

    @NotNull
    public String getNotFoundMessage() {
        return Bundle.getString("search.no.matches.found");
    }

    public boolean loadInitialCheckBoxState() {
        PropertiesComponent propertiesComponent = PropertiesComponent.getInstance(this.myProject);
        // isTrueValue yields false for a missing key, so the checkbox starts unchecked until a
        // state has been saved.
        return propertiesComponent.isTrueValue("GoToRestService.OnlyCurrentModule");
    }

    public void saveInitialCheckBoxState(boolean state) {
        PropertiesComponent propertiesComponent = PropertiesComponent.getInstance(this.myProject);
        // Stored as "true" or "false" text under the same key that loadInitialCheckBoxState reads.
        propertiesComponent.setValue("GoToRestService.OnlyCurrentModule", Boolean.toString(state));
    }

    @Nullable
    public String getFullName(@NotNull Object element) {
        // The full name is the same as the displayed element name, so no extra qualifier takes
        // part in matching.
        return this.getElementName(element);
    }

    @NotNull
    public String[] getSeparators() {
        // Path and query delimiters, so URL segments are treated as separate name parts.
        return new String[]{"/", "?"};
    }

    @Nullable
    public String getCheckBoxName() {
        return "Limit to this module";
    }

    public boolean willOpenEditor() {
        return true;
    }

    // The platform passes the typed text after the last separator; the name must contain it.
    public boolean matches(@NotNull String popupItem, @NotNull String userPattern) {
        // Example: item "/api/Users" matches pattern "users" because both sides are lower-cased
        // with Locale.ROOT, which keeps locale-specific case rules out of the comparison.
        return popupItem.toLowerCase(Locale.ROOT).contains(userPattern.toLowerCase(Locale.ROOT));
    }

    @NotNull
    public String removeModelSpecificMarkup(@NotNull String pattern) {
        return super.removeModelSpecificMarkup(pattern);
    }

    @NotNull
    public ListCellRenderer getListCellRenderer() {
        return super.getListCellRenderer();
    }
}
