package cn.obdara.entity.enums;

import cn.obdara.entity.storage.ApiPostStorage;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Where the cloud service runs: the hosted service, or a private deployment at the URL set by the
 * user. The name is what ApiPostStorage keeps as its version.
 */
@AllArgsConstructor
public enum ClientVersionEnum {
    SAAS("SaaS", "https://www.vendor.example"),
    PRIVATIZATION("Privatization", null);

    @Getter
    private final String name;
    private final String url;

    /**
     * A private deployment uses the stored server URL.
     */
    public String getUrl() {
        return this == PRIVATIZATION ? ApiPostStorage.getInstance().getRemoteUrl() : url;
    }

    public static ClientVersionEnum getByName(String name) {
        return Arrays.stream(values())
                .filter(version -> version.getName().equals(name))
                .findAny()
                .orElse(null);
    }

    public static boolean isPrivatization(String version) {
        return PRIVATIZATION.getName().equals(version);
    }

    @Override
    public String toString() {
        return name;
    }
}
