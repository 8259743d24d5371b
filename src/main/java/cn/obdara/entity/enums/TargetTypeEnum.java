package cn.obdara.entity.enums;

import cn.obdara.utils.data.Bundle;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Kind of a V8Api item; the name is the target_type value exchanged with the cloud.
 */
@AllArgsConstructor
public enum TargetTypeEnum {
    /**
     * isTargetType compares this name exactly with the target_type string.
     */
    API("api", "base.NewHttp"),
    FOLDER("folder", "base.NewFolder");

    @Getter
    private final String name;
    private final String titleKey;

    /**
     * Title of the dialog that creates one, also the default name.
     */
    public String getTitle() {
        // Looked up on every call, so the title follows the current language setting.
        return Bundle.getString(titleKey);
    }
}
