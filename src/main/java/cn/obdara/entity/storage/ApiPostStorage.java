package cn.obdara.entity.storage;

import cn.obdara.entity.enums.ClientVersionEnum;
import cn.obdara.entity.enums.LanguageEnum;

import com.google.gson.annotations.SerializedName;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import lombok.Data;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Application-wide cloud settings and session: server URL, version, language, token and user.
 */
@Data
@State(name = "ApiPostStorage", storages = @Storage("ApiPostStorage.xml"))
public class ApiPostStorage implements PersistentStateComponent<ApiPostStorage> {

    /**
     * Base URL of the cloud service, without a trailing "/"
     */
    private String remoteUrl;

    /**
     * Name of the ClientVersionEnum in use
     */
    private String version;

    /**
     * Stored as the enum constant; Bundle reads its header on every call.
     */
    private LanguageEnum language;

    private String token;

    private User user;

    // Fills what is still unset, so callers can rely on a user, language, version and URL.
    public static ApiPostStorage getInstance() {
        ApiPostStorage storage = ApplicationManager.getApplication().getService(ApiPostStorage.class);
        // Each default applies only when the field is null, so a stored empty string is kept.
        if (storage.getUser() == null) {
            storage.setUser(new User());
        }
        if (storage.getLanguage() == null) {
            storage.setLanguage(LanguageEnum.EN_US);
        }
        if (storage.getVersion() == null) {
            storage.setVersion(ClientVersionEnum.SAAS.getName());
        }
        if (storage.getRemoteUrl() == null) {
            storage.setRemoteUrl(ClientVersionEnum.SAAS.getUrl());
        }
        // getState returns this, so the filled defaults become part of the persisted state.
        return storage.getState();
    }

    /**
     * Copies fields into the registered instance rather than replacing it.
     */
    public static void storeInstance(@NotNull ApiPostStorage state) {
        // getInstance fills defaults on the registered instance first; copyBean then overwrites
        // its fields with those of state.
        getInstance().loadState(state);
    }

    @Override
    public @Nullable ApiPostStorage getState() {
        // The component is its own state object; the platform serializes these very fields.
        return this;
    }

    @Override
    public void loadState(@NotNull ApiPostStorage apiPostStorage) {
        // Copies into this instance, so holders of the registered object see the loaded values.
        XmlSerializerUtil.copyBean(apiPostStorage, this);
    }

    @Data
    public static class User {
        private String uid;
        /**
         * Gson maps nick_name from the cloud JSON to this field.
         */
        @SerializedName("nick_name")
        private String nickName;
    }
}
