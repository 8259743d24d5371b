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

import org.jetbrains.annotations.Nullable;

/**
 * The project's APIs as search items; position 1 makes an item jump to the source, null to the
 * API tree. The APIs are scanned once per contributor.
 */
public class RestServiceContributor implements ChooseByNameContributor {

    private final Integer position;

    private List<RestServiceItem> items;

    public RestServiceContributor(@Nullable Integer position) {
        this.position = position;
    }

    @Override
    public String[] getNames(Project project, boolean includeNonProjectItems) {
        return getItems(project).stream().map(RestServiceItem::getName).toArray(String[]::new);
    }

    @Override
    public NavigationItem[] getItemsByName(String name, String pattern, Project project, boolean includeNonProjectItems) {
        return getItems(project).stream().filter(item -> name.equals(item.getName())).toArray(NavigationItem[]::new);
    }

    private List<RestServiceItem> getItems(Project project) {
        if (items == null) {
            items = new ArrayList<>();
            for (Module module : ModuleManager.getInstance(project).getModules()) {
                for (ApiService apiService : ApiServices.getModuleApis(project, module)) {
                    RestServiceItem item = new RestServiceItem(apiService.getPsiMethod(), apiService.getMethod(), apiService.getPath());
                    item.setPosition(position);
                    items.add(item);
                }
            }
        }
        return items;
    }
}
