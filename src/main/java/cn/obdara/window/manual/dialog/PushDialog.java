/*
 * A dialog that shows a caller-supplied tree of items to push, together with the target project.
 * If the stored project is a cloud project, the target is a fixed label and projectId is taken
 * from storage. If the stored project is local, an EnvPanel opens a popup of teams and their
 * projects, and a pick made there arrives over PushCloudProjectTopic, which updates projectId and
 * the panel text. OK closes the dialog only for a non-empty, non-local projectId.
 */
package cn.obdara.window.manual.dialog;

import cn.obdara.common.component.tree.MyTree;
import cn.obdara.common.component.tree.node.RootNode;
import cn.obdara.common.topic.PushCloudProjectTopic;
import cn.obdara.deprecated.upload.Result;
import cn.obdara.entity.storage.ApiPostStorage;
import cn.obdara.entity.storage.CustomApiStorage;
import cn.obdara.entity.team.Team;
import cn.obdara.utils.Actions;
import cn.obdara.utils.NotificationUtils;
import cn.obdara.utils.data.Bundle;
import cn.obdara.window.component.panel.EnvPanel;
import cn.obdara.window.manual.action.PushTeamProjectGroup;
import cn.hutool.core.util.StrUtil;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.FormBuilder;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

import lombok.Getter;
import lombok.Setter;

import org.jetbrains.annotations.Nullable;

public class PushDialog extends DialogWrapper {

    private final Project project;
    @Setter
    @Getter
    private String projectId;

    @Getter
    private RootNode rootNode;

    public PushDialog(@Nullable Project project, RootNode rootNode) {
        super(project);
        this.project = project;
        this.rootNode = rootNode;
        setTitle(Bundle.getString("base.pushToapipost"));
        setSize(650, 450);
        init();
    }


    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        CustomApiStorage customApiStorage = CustomApiStorage.getInstance();
        FormBuilder formBuilder = new FormBuilder();
        formBuilder.addComponent(new JBLabel(Bundle.getString("base.ChooseTarget")));
        // For a cloud project the target is fixed and seeded from storage. For the local project,
        // projectId keeps whatever value it already holds until a popup pick or a setter call
        // changes it.
        if (!CustomApiStorage.localProjectId.equals(customApiStorage.getProjectId())) {
            formBuilder.addComponent(new JLabel(customApiStorage.getTeamProjectName()));
            this.projectId = customApiStorage.getProjectId();
        } else {
            EnvPanel.ClickListener clickListener = new ChooseProject(this.project);
            EnvPanel envPanel = new EnvPanel(clickListener,true);
            envPanel.setContent(customApiStorage.getTeamProjectName());
            // Follow the project picked in the popup while the dialog is open
            project.getMessageBus().connect(getDisposable()).subscribe(PushCloudProjectTopic.TOPIC, new PushCloudProjectTopic() {
                @Override
                public void refreshPushCloudProject(String projectId, String teamProjectName) {
                    PushDialog.this.setProjectId(projectId);
                    envPanel.setContent(teamProjectName);
                }
            });
            formBuilder.addComponent(envPanel);
        }
        MyTree pushTree = new MyTree();
        pushTree.render(rootNode);
        pushTree.expandAll();
        formBuilder.addComponent(pushTree);

        return formBuilder.getPanel();
    }

    @Override
    protected void doOKAction() {
        // A null or empty id, or the local project id, falls through to the error notification and
        // leaves the dialog open. Any other id closes it with OK.
        if(!StrUtil.isEmpty(projectId) ){
            if(!projectId.equals(CustomApiStorage.localProjectId)){
                super.doOKAction();
                return;
            }
        }
        NotificationUtils.notifyError(Bundle.getString("base.Please.select.item"),project);
    }

    /**
     * Opens the team and project popup for the push target. The team list is fetched again on
     * every click, and each team becomes a PushTeamProjectGroup in the popup.
     */
    public static class ChooseProject implements EnvPanel.ClickListener {
        private final Project project;

        public ChooseProject(Project project) {
            this.project = project;
        }

        @Override
        public void onClick(EnvPanel.ComponentEvent component) {
            DefaultActionGroup group = new DefaultActionGroup();
            ApiPostStorage instance = ApiPostStorage.getInstance();
            Result<List<Team>> listResult = Actions.tpTreeList(instance);
            // A token error or any other failed result shows a notification and no popup appears.
            if(listResult.tokenError()){
                NotificationUtils.tokenError(project,instance);
                return;
            }
            if(!listResult.isOk()){
                NotificationUtils.notifyError(listResult.getMsg(),project);
                return;
            }
            for (Team team : listResult.getData()) {
                group.add(new PushTeamProjectGroup(team));
            }

            // The data context comes from the clicked component, and the popup is placed
            // underneath that same component with speed search enabled.
            DataContext dataContext = DataManager.getInstance().getDataContext(component.getComponent());
            JBPopupFactory.getInstance().createActionGroupPopup(
                    null,
                    group,
                    dataContext,
                    JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
                    false,
                    null
            ).showUnderneathOf(component.getComponent());
        }
    }
}
