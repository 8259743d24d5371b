/*
 * Holds the per-project HttpMethod filter settings for a choose-by-name popup. They are saved in
 * the workspace file under the state name given below.
 */
package cn.obdara.navigation.search;

import cn.obdara.common.method.HttpMethod;

import com.intellij.ide.util.gotoByName.ChooseByNameFilterConfiguration;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StoragePathMacros;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

@State(name = "ApipostGotoRequestConfiguration", storages = @Storage(StoragePathMacros.WORKSPACE_FILE))
public class ApipostGotoRequestConfiguration extends ChooseByNameFilterConfiguration<HttpMethod> {

    public static ApipostGotoRequestConfiguration getInstance(@NotNull Project project) {
        // One instance is looked up per project through the project's service container.
        return project.getService(ApipostGotoRequestConfiguration.class);
    }

    @Override
    protected String nameForElement(@NotNull HttpMethod type) {
        // Each HttpMethod is stored and matched by its name(), so the saved filter is keyed by
        // that text.
        return type.name();
    }

}
