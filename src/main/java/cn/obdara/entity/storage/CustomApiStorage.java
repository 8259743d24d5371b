/*
 * Application-wide persisted store of `V8Api` lists, grouped by project id. It also holds a
 * running sort counter and the current project. `getV8DataByProjectId` reads and writes the list
 * of the selected `projectId`.
 */
package cn.obdara.entity.storage;

import cn.obdara.entity.v8.V8Api;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Data
@State(name = "ApipostCustomApi", storages = @Storage("ApipostCustomApi.xml"))
public class CustomApiStorage implements PersistentStateComponent<CustomApiStorage> {
    /**
     * Maps each project id to its APIs, and is saved with the rest of the state.
     */
    private Map<String, List<V8Api>> apiMap = new HashMap<>();
    private Integer sort = 0;

    /**
     * Defaults to the local id "0". The constant is static, so it is set before this initializer
     * runs.
     */
    private String projectId = localProjectId;

    private String teamProjectName;

    public static final String localProjectId = "0";


    public static CustomApiStorage getInstance() {
        CustomApiStorage customApiStorage = ApplicationManager.getApplication().getService(CustomApiStorage.class);
        return customApiStorage.getState();
    }

    public static void storeInstance(@NotNull CustomApiStorage state) {
        CustomApiStorage instance = getInstance();
        instance.loadState(state);
    }

    /**
     * Stores an empty list for a new project. Callers can add to the returned list and the
     * additions persist.
     */
    public List<V8Api> getV8DataByProjectId() {
        return apiMap.computeIfAbsent(projectId, key -> new ArrayList<>());
    }

    /**
     * Increments before returning, so the first call on fresh storage gives 1. The counter is
     * saved, so values keep rising across sessions.
     */
    public Integer getGlobalSort() {
        sort++;
        return sort;
    }

    @Override
    public @Nullable CustomApiStorage getState() {
        return this;
    }

    @Override
    public void loadState(@NotNull CustomApiStorage customApiStorage) {
        XmlSerializerUtil.copyBean(customApiStorage, this);
    }
}
