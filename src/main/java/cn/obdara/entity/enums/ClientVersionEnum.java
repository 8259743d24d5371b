package cn.obdara.entity.enums;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Where the cloud service runs: the hosted service, or a private deployment, whose URL the user
 * enters. The name is what ApiPostStorage keeps as its version.
 */
@Getter
@AllArgsConstructor
public enum ClientVersionEnum {
    SAAS("SaaS", "https://www.vendor.example"),
    PRIVATIZATION("Privatization", "");

    private final String name;
    private final String url;

    /**
     * Exact, case-sensitive match on name; an unknown or null name gives null.
     */
    public static ClientVersionEnum getByName(String name) {
        return Arrays.stream(values())
                .filter(version -> version.getName().equals(name))
                .findAny()
                .orElse(null);
    }

    /**
     * Any other version, or null, gives false.
     */
    public static boolean isPrivatization(String version) {
        return PRIVATIZATION.getName().equals(version);
    }

    @Override
    public String toString() {
        return name;
    }
}
