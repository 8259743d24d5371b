/*
 * Wraps a Team.Project as a tree node whose path fragment is the project's name; everything else
 * comes from DefaultNode.
 */
package cn.obdara.common.component.tree.team;

import cn.obdara.common.component.tree.node.DefaultNode;
import cn.obdara.entity.team.Team;

import org.jetbrains.annotations.NotNull;

public class ProjectNode extends DefaultNode<Team.Project> {

    public ProjectNode(@NotNull Team.Project source) {
        super(source);
    }

    @NotNull
    @Override
    public String getFragment() {
        return getSource().getName();
    }
}
