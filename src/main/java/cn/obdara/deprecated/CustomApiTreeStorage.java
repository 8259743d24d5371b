/*
 * Application-level persistent component, saved to ApipostCustomApiTree.xml, that holds a list of
 * ApiTree entries and an integer sort counter. getState returns the instance itself, so the static
 * helpers read and change the live service object. Replacing state goes through loadState, which
 * copies the properties of a source bean onto the service.
 */
package cn.obdara.deprecated;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.util.xmlb.XmlSerializerUtil;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 定义项目全局序号存储
 */
@State(
        name = "ApipostCustomApiTree",
        storages = {@Storage(value = "ApipostCustomApiTree.xml")}
)
@Data
public class CustomApiTreeStorage implements PersistentStateComponent<CustomApiTreeStorage> {

    private List<ApiTree> customBaseTreeList;
    private Integer sort;

    {
        this.customBaseTreeList = new ArrayList();
        this.sort = 0;
    }


    /**
     * 获得数据实例
     *
     * @return CustomApiTreeStorage
     */
    public static CustomApiTreeStorage getInstance() {
        CustomApiTreeStorage customApiTreeStorage = ApplicationManager.getApplication().getService(CustomApiTreeStorage.class);
        return customApiTreeStorage.getState();
    }

    // All properties of the given state are copied onto the live service.
    public static void storeInstance(@NotNull CustomApiTreeStorage state, Project project) {
        getInstance().loadState(state);
    }

    /**
     * 获取存储的接口树列表
     *
     * @return 接口树列表
     */
    public static List<ApiTree> getData() {

        CustomApiTreeStorage customApiTreeStorage = ApplicationManager.getApplication().getService(CustomApiTreeStorage.class);
        CustomApiTreeStorage state = customApiTreeStorage.getState();
        if (state == null) {
            return new ArrayList<ApiTree>();
        } else {
            // The live list is returned, so changes made to it alter the stored state without a
            // loadState call.
            return state.getCustomBaseTreeList();
        }
    }

    /**
     * 全局序号加一并返回
     *
     * @return 新的序号
     */
    public static Integer getGlobalSort() {
        CustomApiTreeStorage customApiTreeStorage = ApplicationManager.getApplication().getService(CustomApiTreeStorage.class);
        CustomApiTreeStorage state = customApiTreeStorage.getState();
        // The counter is incremented in place: starting from 0, the first call returns 1 and the
        // second returns 2, and the value is persisted with the component.
        state.setSort(state.getSort() + 1);
        return state.getSort();
    }

    public static void storeInstance(@NotNull List<ApiTree> customBaseTreeList) {
        // The new instance takes the stored counter, since copyBean copies it back, so replacing
        // the tree list keeps the global sequence.
        CustomApiTreeStorage customApiTreeStorage = new CustomApiTreeStorage();
        customApiTreeStorage.setCustomBaseTreeList(customBaseTreeList);
        customApiTreeStorage.setSort(getInstance().getSort());
        getInstance().loadState(customApiTreeStorage);
    }

    @Nullable
    @Override
    public CustomApiTreeStorage getState() {
        return this;
    }

    @Override
    public void loadState(@NotNull CustomApiTreeStorage customApiTreeStorage) {
        // The service object keeps its identity, so references taken earlier through getInstance
        // see the copied values.
        XmlSerializerUtil.copyBean(customApiTreeStorage, this);
    }
}
