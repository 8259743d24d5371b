/*
 * Per-project persistent state kept in ProjectStorage.xml, holding a project id, a folder id that
 * defaults to "0" and a path that defaults to "". getInstance fetches the project's service and
 * puts back those defaults when the stored values are empty. storeInstance then copies a supplied
 * instance into it through loadState. Equality and hashing cover all three fields.
 */
package cn.obdara.entity.storage;

import cn.hutool.core.util.StrUtil;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.util.xmlb.XmlSerializerUtil;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @title   项目状态存储类
 * @description 实现状态持久化的序列化和反序列化
 */
@State(
        name = "ProjectStorage",
        storages = {@Storage(value="ProjectStorage.xml" )})
public class ProjectStorage implements PersistentStateComponent<ProjectStorage> {

    /**
     * 项目id
     */
    private String projectId;

    /**
     * 所属项目下的接口分组id
     */
    private String folderId = "0";


    /**
     * 所属项目下的接口分组path
     */
    private String path = "";


    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }


    public static ProjectStorage getInstance(Project project) {
        // Each Project has its own instance, so this state is never shared across projects.
        ProjectStorage projectStorage = project.getService(ProjectStorage.class);
        // StrUtil.isEmpty is true for both null and "", so a folder id that was lost or blanked on
        // load comes back as "0".
        if(StrUtil.isEmpty(projectStorage.getFolderId())){
            projectStorage.setFolderId("0");
        }
        // A null path is turned into "", so callers never get null here.
        if(StrUtil.isEmpty(projectStorage.getPath())){
            projectStorage.setPath("");
        }
        return projectStorage.getState();
    }

    public static void storeInstance(@NotNull ProjectStorage state, Project project) {
        // Goes through getInstance first, so the defaults are applied before the given state's
        // fields overwrite them.
        ProjectStorage.getInstance(project).loadState(state);
    }

    @Nullable
    @Override
    public ProjectStorage getState() {
        return this;
    }

    @Override
    public void loadState(@NotNull ProjectStorage projectStorage) {
        // copyBean copies the argument's properties onto this instance, including empty ones,
        // which getInstance then resets.
        XmlSerializerUtil.copyBean(projectStorage, this);
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance is never equal to a ProjectStorage.
        if (o == null || getClass() != o.getClass()) return false;
        ProjectStorage that = (ProjectStorage) o;
        return Objects.equals(projectId, that.projectId) && Objects.equals(folderId, that.folderId) && Objects.equals(path, that.path);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal objects get equal hash
        // codes.
        return Objects.hash(projectId, folderId, path);
    }
}
