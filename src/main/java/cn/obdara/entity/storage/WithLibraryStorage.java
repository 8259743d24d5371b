/*
 * Persists a per-project WithLibraryEnum choice in ApipostWithLibraryStorage.xml as a
 * PersistentStateComponent. getInstance returns the project service, setting withLibrary to NOT
 * when it is null. storeInstance copies a given state into that service through loadState.
 */
package cn.obdara.entity.storage;

import cn.obdara.entity.enums.WithLibraryEnum;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.util.xmlb.XmlSerializerUtil;

import lombok.Data;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Data
@State(name = "ApipostWithLibraryStorage", storages = {@Storage("ApipostWithLibraryStorage.xml")})
public class WithLibraryStorage implements PersistentStateComponent<WithLibraryStorage> {

    // This field has no initializer, so it is null until state is loaded or getInstance sets it to
    // NOT.
    private WithLibraryEnum withLibrary;


    public static WithLibraryStorage getInstance(Project project) {
        WithLibraryStorage withLibraryStorage = project.getService(WithLibraryStorage.class);
        if (withLibraryStorage.getWithLibrary() == null) {
            withLibraryStorage.setWithLibrary(WithLibraryEnum.NOT);
        }
        return withLibraryStorage.getState();
    }

    public static void storeInstance(@NotNull WithLibraryStorage state, Project project) {
        WithLibraryStorage.getInstance(project).loadState(state);
    }

    @Override
    @Nullable
    public WithLibraryStorage getState() {
        return this;
    }

    @Override
    public void loadState(@NotNull WithLibraryStorage withLibraryStorage) {
        // Properties are copied into this instance, so later getInstance calls see them on the
        // same service object.
        XmlSerializerUtil.copyBean(withLibraryStorage, this);
    }
}
