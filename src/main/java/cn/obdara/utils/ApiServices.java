/*
 * Gathers the API endpoints that each registered Java framework helper finds in a module and
 * groups them by module name. The project-wide overloads read the module list from the project's
 * ModuleManager and pass it to the array overload, which calls getModuleApis once per module.
 */
package cn.obdara.utils;

import cn.obdara.common.component.tree.beans.ApiService;
import cn.obdara.utils.scanner.IFrameworkHelper;
import cn.obdara.utils.scanner.IJavaFramework;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ApiServices {
    private ApiServices() {

    }

    /**
     * Same as passing hasEmpty false, so modules without endpoints are left out of the map.
     */
    @NotNull
    public static Map<String, List<ApiService>> getApis(@NotNull Project project) {
        return getApis(project, false);
    }

    @NotNull
    public static Map<String, List<ApiService>> getApis(@NotNull Project project, boolean hasEmpty) {
        return getApis(project, ModuleManager.getInstance(project).getModules(), hasEmpty);
    }

    @NotNull
    public static Map<String, List<ApiService>> getApis(@NotNull Project project, Module @NotNull [] modules, boolean hasEmpty) {
        Map<String, List<ApiService>> map = new HashMap<>();
        for (Module module : modules) {
            List<ApiService> moduleApis = getModuleApis(project, module);
            // With hasEmpty true, a module with no endpoints still gets a key mapped to an empty
            // list.
            if (hasEmpty || !moduleApis.isEmpty()) {
                map.put(module.getName(), moduleApis);
            }
        }
        return map;
    }

    @NotNull
    public static List<ApiService> getModuleApis(@NotNull Project project, @NotNull Module module) {
        List<ApiService> apis = new ArrayList<>();
        // Results are concatenated in the order the helpers are returned, with no de-duplication,
        // so an endpoint reported by two helpers appears twice.
        for (IJavaFramework helper : IFrameworkHelper.getJavaHelpers()) {
            Collection<ApiService> service = helper.getService(project, module);
            if (service.isEmpty()) {
                continue;
            }
            apis.addAll(service);
        }
        return apis;
    }
}
