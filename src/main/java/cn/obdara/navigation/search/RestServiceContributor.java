package cn.obdara.navigation.search;

import cn.obdara.common.component.tree.beans.ApiService;
import cn.obdara.utils.ApiServices;

import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

/**
 * The project's APIs as search items; position 1 makes an item jump to the source, null to the
 * API tree. The APIs are scanned once per contributor; with includeNonProjectItems (the "limit to
 * this module" checkbox) only those of the module of the file in the editor, when there is one.
 */
public class RestServiceContributor implements ChooseByNameContributor {

    private final Integer position;

    private final Module currentModule;

    /**
     * Built on first use and never refreshed; APIs added later show up only in a new contributor.
     */
    private List<RestServiceItem> items;

    public RestServiceContributor(@Nullable Integer position, @Nullable Module currentModule) {
        this.position = position;
        this.currentModule = currentModule;
    }

    @Override
    public String[] getNames(Project project, boolean includeNonProjectItems) {
        // Names may repeat; getItemsByName then returns every item carrying that name.
        return getItems(project, includeNonProjectItems).map(RestServiceItem::getName).toArray(String[]::new);
    }

    @Override
    public NavigationItem[] getItemsByName(String name, String pattern, Project project, boolean includeNonProjectItems) {
        return getItems(project, includeNonProjectItems).filter(item -> name.equals(item.getName())).toArray(NavigationItem[]::new);
    }

    private Stream<RestServiceItem> getItems(Project project, boolean onlyModule) {
        // The scan covers every module whatever onlyModule is, so one cache serves both checkbox
        // states.
        if (items == null) {
            items = new ArrayList<>();
            for (Module module : ModuleManager.getInstance(project).getModules()) {
                for (ApiService apiService : ApiServices.getModuleApis(project, module)) {
                    RestServiceItem item = new RestServiceItem(apiService.getPsiMethod(), apiService.getMethod(), apiService.getPath());
                    item.setPosition(position);
                    item.setModule(module);
                    items.add(item);
                }
            }
        }
        // Modules are compared by identity; a null currentModule shows all items even with the
        // checkbox set.
        return items.stream().filter(item -> !onlyModule || currentModule == null || item.getModule() == currentModule);
    }
}
