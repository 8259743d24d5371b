/*
 * Popup submenu for one team whose items are rebuilt each time the menu asks for children, one
 * item per project in the team. Choosing an item publishes PushCloudProjectTopic with the project
 * id and a "team/project" label. The push itself is carried out by whichever listener subscribes
 * to that topic.
 */
package cn.obdara.window.manual.action;

import cn.obdara.action.BaseAction;
import cn.obdara.common.topic.PushCloudProjectTopic;
import cn.obdara.entity.team.Team;
import cn.obdara.utils.IconUtil;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class PushTeamProjectGroup extends DefaultActionGroup {

    /**
     * Supplies both the project list for the submenu and the team name used in each item's label.
     */
    private final Team team;

    public PushTeamProjectGroup(Team team) {
        getTemplatePresentation().setText(team.getName());
        getTemplatePresentation().setIcon(IconUtil.GROUP);
        this.setPopup(true);
        this.team = team;
    }

    @Override
    public AnAction @NotNull [] getChildren(AnActionEvent e) {
        // Without an event or an open project the submenu is empty.
        if(Objects.isNull(e) || Objects.isNull(e.getProject()))return new AnAction[]{};

        List<Team.Project> projectList = team.getProject();
        // The array is sized to the project list, so index i always holds the item for project i.
        AnAction[] anActions = new AnAction[projectList.size()];

        for (int i = 0; i < projectList.size(); i++) {
            Team.Project project = projectList.get(i);
            String id = project.getProjectId();
            String name = project.getName();
            ProjectAction selectAction = new ProjectAction(id,name);
            anActions[i] = selectAction;
        }
        return anActions;
    }


    /**
     * Non-static inner class, so each item can read the enclosing group's team when building its
     * label.
     */
    public class ProjectAction extends BaseAction {

        private final String id;
        private final String name;

        public ProjectAction(String id, String name) {
            this.id = id;
            this.name = name;
            getTemplatePresentation().setText(name);
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
            Project project = e.getProject();
            // For example, team "Dev" and project "Shop" give the label "Dev/Shop".
            String teamProjectName = PushTeamProjectGroup.this.team.getName().concat("/").concat(name);
            // syncPublisher delivers to subscribers on the calling thread before this method
            // returns.
            project.getMessageBus().syncPublisher(PushCloudProjectTopic.TOPIC).refreshPushCloudProject(id,teamProjectName);
        }
    }
}
