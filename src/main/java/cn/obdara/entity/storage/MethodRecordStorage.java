/*
 * Application-wide persistent state kept in MethodRecordStorage.xml, holding two string records
 * and a string set. getState returns the object itself, so the platform serializes its own fields.
 * loadState copies the fields of a loaded or supplied instance into it. getInstance and
 * storeInstance read and write through that single service instance.
 */
package cn.obdara.entity.storage;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import java.util.Set;

import lombok.Data;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @title   MethodRecord状态存储类
 * @description 实现状态持久化的序列化和反序列化
 */
@Data
@State(name = "MethodRecordStorage", storages = {@Storage(value="MethodRecordStorage.xml" )})
public class MethodRecordStorage implements PersistentStateComponent<MethodRecordStorage> {

    private String sendRecord;

    private String saveRecord;

    private Set<String> transformSet;

    public static MethodRecordStorage getInstance() {
        // The service lookup yields the single application-level instance, and getState returns
        // that same object.
        MethodRecordStorage myMethodRecordStorage = ApplicationManager.getApplication().getService(MethodRecordStorage.class);
        return myMethodRecordStorage.getState();
    }

    public static void storeInstance(@NotNull MethodRecordStorage state) {
        // Copies the given object's fields into the shared service rather than replacing it, so
        // earlier callers of getInstance see the new values.
        MethodRecordStorage.getInstance().loadState(state);
    }

    @Nullable
    @Override
    public MethodRecordStorage getState() {
        return this;
    }

    @Override
    public void loadState(@NotNull MethodRecordStorage myMethodRecordStorage) {
        // copyBean copies the bean properties of the argument onto this instance field by field.
        XmlSerializerUtil.copyBean(myMethodRecordStorage, this);
    }


}
