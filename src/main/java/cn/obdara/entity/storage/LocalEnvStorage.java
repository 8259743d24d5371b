/*
 * Per-project persisted environments, each with a name, URL prefix and header parameters, plus the
 * name of the selected one. `getPreUrl` and `getEnvHeader` look up the selected name and take the
 * first environment whose name matches.
 */
package cn.obdara.entity.storage;

import cn.obdara.entity.v8.V8Api;
import cn.hutool.core.util.StrUtil;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.util.xmlb.XmlSerializerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.Data;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Data
@State(name = "LocalEnvStorage", storages = @Storage("LocalEnvStorage.xml"))
public class LocalEnvStorage implements PersistentStateComponent<LocalEnvStorage> {
    private List<LocalEnv> localEnvList = new ArrayList<>();

    private String envName;

    /**
     * Project-level service, so each open project keeps its own environments.
     */
    public static LocalEnvStorage getInstance(Project project) {
        LocalEnvStorage localEnvStorage = project.getService(LocalEnvStorage.class);
        return localEnvStorage.getState();
    }

    public static void storeInstance(@NotNull LocalEnvStorage state, Project project) {
        LocalEnvStorage instance = getInstance(project);
        instance.loadState(state);
    }

    @Override
    public @Nullable LocalEnvStorage getState() {
        return this;
    }

    @Override
    public void loadState(@NotNull LocalEnvStorage localEnvStorage) {
        XmlSerializerUtil.copyBean(localEnvStorage, this);
    }

    public String getPreUrl() {
        String envName = getEnvName();
        if (StrUtil.isEmpty(envName)) {
            return null;
        }
        Optional<LocalEnv> envOptional = getLocalEnvList().stream().filter(env -> env.getEnvName().equals(envName)).findFirst();
        if (envOptional.isPresent()) {
            String preUrl = envOptional.get().getPreUrl();
            if (preUrl.endsWith("/")) {
                preUrl = preUrl.substring(0, preUrl.length() - 1);
            }
            return preUrl;
        }
        return null;
    }

    /**
     * Returns an empty list when no environment is selected or none matches. Otherwise it returns
     * the environment's own list, so changes to it alter the stored environment.
     */
    public List<V8Api.ParameterDetail> getEnvHeader() {
        String envName = getEnvName();
        List<V8Api.ParameterDetail> header = new ArrayList<>();
        if (StrUtil.isEmpty(envName)) {
            return header;
        }
        Optional<LocalEnv> envOptional = getLocalEnvList().stream().filter(env -> env.getEnvName().equals(envName)).findFirst();
        if (envOptional.isPresent()) {
            return envOptional.get().getHeader();
        }
        return header;
    }

    /**
     * Serialized inside the storage. The header starts empty so callers get a list even for a new
     * environment.
     */
    @Data
    public static class LocalEnv {
        private String envName;
        private String preUrl;
        private List<V8Api.ParameterDetail> header = new ArrayList<>();

    }

}
