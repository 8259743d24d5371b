package cn.obdara.utils.data;

import cn.obdara.entity.constants.DefaultConstants;
import cn.hutool.core.util.StrUtil;

import com.google.gson.Gson;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.project.Project;

/**
 * Send and save records of the earlier versions, kept as JSON per module in the project
 * properties.
 */
public enum Storage {

    METDOD_SEND_RECORD,

    METDOD_SAVE_RECORD;

    /**
     * Never null: nothing stored gives an empty value of the class.
     */
    public <T> T getValue(Project project, String moduleName, Class<T> clazz) {
        // Prefix + constant name + ":" + module name, so each record kind and module has its own
        // entry.
        String key = DefaultConstants.CONFIG_STORE_PREFIX + name() + ":" + moduleName;
        String json = PropertiesComponent.getInstance(project).getValue(key);
        // Missing or blank JSON parses as "{}", giving an instance with default fields rather than
        // null.
        return new Gson().fromJson(StrUtil.blankToDefault(json, "{}"), clazz);
    }
}
