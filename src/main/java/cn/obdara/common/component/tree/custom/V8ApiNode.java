/*
 * Wraps a V8Api entry as a tree node, taking its icon from the entry and building its label from
 * the entry's target type, path and name.
 */
package cn.obdara.common.component.tree.custom;

import cn.obdara.common.component.tree.node.DefaultNode;
import cn.obdara.entity.enums.TargetTypeEnum;
import cn.obdara.entity.v8.V8Api;

import java.util.Objects;

import javax.swing.Icon;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class V8ApiNode extends DefaultNode<V8Api> {

    public V8ApiNode(@NotNull V8Api data) {
        super(data);
    }

    @Override
    @Nullable
    public Icon getIcon(boolean selected) {
        return this.getSource().getIcon();
    }

    @Override
    @NotNull
    public String getFragment() {
        V8Api data = this.getSource();
        // 文件夹显示名称即可
        if (Objects.equals(TargetTypeEnum.FOLDER.getName(), data.getTargetType())) {
            return StringUtils.trimToEmpty(data.getName());
        } else {
            // 接口显示接口路径+接口名称
            if (StringUtils.isBlank(data.getName())) {
                // With a blank name the label is just the path, and trimToEmpty turns a null path
                // into an empty string.
                return StringUtils.trimToEmpty(data.getPath());
            } else {
                // For a path "/user" and a name "Get user" the label is "/user  Get user", with
                // two spaces joining the parts; trimToEmpty strips only the outer whitespace.
                return StringUtils.trimToEmpty(data.getPath().concat("  ").concat(data.getName()));
            }
        }
    }

}
