/*
 * Per-project persistent state kept in ApipostSplitterTypeStorage.xml that holds one split-layout
 * choice. getInstance fetches the project's service and sets the layout to INCLUDE when none is
 * stored. getState hands back the object itself, and loadState copies fields into it.
 */
package cn.obdara.entity.storage;

import cn.obdara.entity.enums.SplitterLayoutEnum;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.util.xmlb.XmlSerializerUtil;

import lombok.Data;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @title   分割布局状态存储类
 * @description 实现状态持久化的序列化和反序列化
 */
@Data
@State(
        name = "ApipostSplitterTypeStorage",
        storages = {@Storage(value="ApipostSplitterTypeStorage.xml" )})
public class SplitterTypeStorage implements PersistentStateComponent<SplitterTypeStorage> {

    /**
     * 分割布局类型
     */
    private SplitterLayoutEnum SplitterLayout;

    public static SplitterTypeStorage getInstance(Project project) {
        SplitterTypeStorage splitterTypeStorage = project.getService(SplitterTypeStorage.class);
        // On a first run, or when the stored layout is missing, the layout is null, so INCLUDE is
        // written into the shared instance.
        if(splitterTypeStorage.getSplitterLayout() == null) {
            splitterTypeStorage.setSplitterLayout(SplitterLayoutEnum.INCLUDE);
        }
        return splitterTypeStorage.getState();
    }

    public static void storeInstance(@NotNull SplitterTypeStorage state, Project project) {
        // The default is applied first, then the given state's fields are copied over it.
        SplitterTypeStorage.getInstance(project).loadState(state);
    }

    @Nullable
    @Override
    public SplitterTypeStorage getState() {
        return this;
    }

    @Override
    public void loadState(@NotNull SplitterTypeStorage splitterTypeStorage) {
        // Copies the argument's layout onto this instance, so a null layout in the argument stays
        // null until the next getInstance call.
        XmlSerializerUtil.copyBean(splitterTypeStorage, this);
    }

}
