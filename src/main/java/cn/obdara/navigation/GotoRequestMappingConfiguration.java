/*
 * Project service holding the HttpMethod filter selection of a choose-by-name popup, persisted in
 * the workspace file.
 */
package cn.obdara.navigation;

import cn.obdara.common.method.HttpMethod;

import com.intellij.ide.util.gotoByName.ChooseByNameFilterConfiguration;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StoragePathMacros;
import com.intellij.openapi.project.Project;

@State(name = "GotoRequestMappingConfiguration", storages = {@Storage(StoragePathMacros.WORKSPACE_FILE)})
public class GotoRequestMappingConfiguration extends ChooseByNameFilterConfiguration<HttpMethod> {
    public static GotoRequestMappingConfiguration getInstance(Project project) {
        return project.getService(GotoRequestMappingConfiguration.class);
    }

    // Each method is saved under its enum constant name, so renaming a constant drops its stored
    // selection.
    protected String nameForElement(HttpMethod type) {
        return type.name();
    }
}
