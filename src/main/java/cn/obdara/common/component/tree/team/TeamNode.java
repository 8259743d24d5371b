/*
 * Wraps a Team as a tree node that shows the team's name as its path fragment and a group icon.
 */
package cn.obdara.common.component.tree.team;

import cn.obdara.common.component.tree.node.DefaultNode;
import cn.obdara.entity.team.Team;
import cn.obdara.utils.IconUtil;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TeamNode extends DefaultNode<Team> {

    public TeamNode(@NotNull Team source) {
        super(source);
    }

    @Nullable
    @Override
    public Icon getIcon(boolean selected) {
        // The selected flag is ignored, so the same icon is used whether or not the node is
        // selected.
        return IconUtil.GROUP;
    }

    @NotNull
    @Override
    public String getFragment() {
        return getSource().getName();
    }

}
