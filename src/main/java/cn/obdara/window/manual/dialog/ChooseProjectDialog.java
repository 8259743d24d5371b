/*
 * A modal dialog that shows the stored account's login state and a tree of teams and their
 * projects, and lets the user pick one project as the current target. Building the panel may first
 * fetch user info from the remote server. The tree always starts with a built-in local team that
 * holds the local project. When a token is stored, teams fetched through tpTreeList are appended
 * after it. Selecting a project node only changes the dialog's pending id and name. Pressing OK
 * writes them to CustomApiStorage, publishes refreshCloudProject on the project message bus,
 * refreshes the custom tool window if one is open, and may warn that the chosen cloud project has
 * no APIs.
 */
package cn.obdara.window.manual.dialog;

import cn.obdara.action.LoginOutAction;
import cn.obdara.common.component.tree.MyTree;
import cn.obdara.common.component.tree.node.RootNode;
import cn.obdara.common.component.tree.team.ProjectNode;
import cn.obdara.common.component.tree.team.TeamNode;
import cn.obdara.common.topic.CloudProjectTopic;
import cn.obdara.configurable.component.dialog.LoginDialog;
import cn.obdara.deprecated.upload.Result;
import cn.obdara.entity.constants.DefaultConstants;
import cn.obdara.entity.storage.ApiPostStorage;
import cn.obdara.entity.storage.CustomApiStorage;
import cn.obdara.entity.team.Team;
import cn.obdara.entity.v8.V8Api;
import cn.obdara.utils.Actions;
import cn.obdara.utils.NotificationUtils;
import cn.obdara.utils.data.Bundle;
import cn.obdara.window.WindowFactory;
import cn.obdara.window.manual.CustomWindow;
import cn.obdara.window.manual.action.CreateApiAction;
import cn.obdara.window.manual.action.PullAction;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.StrUtil;

import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.FormBuilder;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.Nullable;

public class ChooseProjectDialog extends DialogWrapper {
    private final Project project;
    private final ApiPostStorage apiPostSettings = ApiPostStorage.getInstance();
    private final CustomApiStorage customApiStorage = CustomApiStorage.getInstance();

    /**
     * The pending selection starts from the stored values, so pressing OK without picking a node
     * writes the same project back and still fires the refresh.
     */
    private String projectId = customApiStorage.getProjectId();
    private String teamProjectName = customApiStorage.getTeamProjectName();

    public ChooseProjectDialog(@Nullable Project project) {
        super(project);
        this.project = project;
        setTitle(Bundle.getString("base.TeamProject"));
        setSize(650, 450);
        init();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        // The user is looked up only when a token exists but no user, or no uid, is stored. A
        // failed lookup leaves the stored user as it was.
        if(StrUtil.isNotEmpty(apiPostSettings.getToken()) && (apiPostSettings.getUser() == null || apiPostSettings.getUser().getUid() == null)) {
            Result<ApiPostStorage.User> userInfo = Actions.getUserInfo(apiPostSettings.getRemoteUrl(), apiPostSettings.getLanguage().getHeader(), apiPostSettings.getToken());
            if (userInfo.isOk()) {
                apiPostSettings.setUser(userInfo.getData());
            }
        }
        String remoteUrl = apiPostSettings.getRemoteUrl();


        FormBuilder formBuilder = new FormBuilder();
        JLabel accountStatusLable = new JBLabel();
        ApiPostStorage.User user = apiPostSettings.getUser();
        String nickName = user.getNickName();
        String text;
        // An empty nickname counts as logged out: the status is shown in red and a login button is
        // offered instead of a sign-out button.
        if (StrUtil.isEmpty(nickName)) {
            text = "<html>Account Status: <font color='red'>None</font></html>";
        } else {
            text ="<html>Account Status: <font color='green'>" + nickName+"  (Logged in)</font></html>";
        }
        accountStatusLable.setText(text);
        formBuilder.addComponent(accountStatusLable);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
        if(StrUtil.isEmpty(nickName)) {
            JButton loginButton = new JButton(Bundle.getString("base.login"));
            buttonPanel.add(loginButton);
            loginButton.addActionListener(actionEvent -> {
                // The dialog is cancelled before the login dialog opens, so no project choice is
                // saved and the login dialog does not open on top of this one.
                doCancelAction();
                LoginDialog loginDialog = new LoginDialog(remoteUrl,project,apiPostSettings.getLanguage(),apiPostSettings.getVersion());
                loginDialog.show();
            });
        }else {
            JButton loginOutButton = new JButton(Bundle.getString("base.SignOut"));
            loginOutButton.addActionListener(actionEvent -> {
                // Cancelling first discards any pending project choice before the sign-out runs.
                doCancelAction();
                LoginOutAction.loginOut(apiPostSettings,project);
            });
            buttonPanel.add(loginOutButton);
        }
        formBuilder.addComponent(buttonPanel);
        JPanel current = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
        current.add(new JBLabel(Bundle.getString("base.currentTeamProject")));
        JLabel projectNameLabel = new JBLabel(customApiStorage.getTeamProjectName());
        current.add(projectNameLabel);
        formBuilder.addComponent(current);
        MyTree myTree = new MyTree();
        JTree tree = myTree.getTree();
        tree.addTreeSelectionListener(e -> {
            TreePath path = e.getPath();
            Object lastPathComponent = path.getLastPathComponent();
            // Only project leaves change the pending choice, so clicking a team node keeps the
            // previous pick. The cast to TeamNode relies on getTeamNode adding every ProjectNode
            // directly under its TeamNode.
            if (lastPathComponent instanceof ProjectNode) {
                ProjectNode projectNode = (ProjectNode) lastPathComponent;
                TeamNode teamNode = (TeamNode) projectNode.getParent();
                Team team = teamNode.getSource();
                Team.Project project = projectNode.getSource();
                this.projectId = project.getProjectId();

                // The label text joins the team and project names, for example team "Alpha" and
                // project "Orders" give "Alpha/Orders".
                this.teamProjectName = team.getName().concat("/").concat(project.getName());
                projectNameLabel.setText(this.teamProjectName);
            }
        });
        tree.setRootVisible(false);

        RootNode rootNode = this.getRootNode();
        myTree.render(rootNode);
        myTree.expandAll();
        formBuilder.addComponent(myTree);

        return formBuilder.getPanel();
    }


    /**
     * The local team is added first, so it stays in the tree even when the remote fetch fails. A
     * token error or any other failed result raises a notification and returns the tree holding
     * only the local team.
     */
    private RootNode getRootNode() {
        RootNode rootNode = new RootNode("group");
        ApiPostStorage apiPostStorage = ApiPostStorage.getInstance();

        String loginToken = apiPostStorage.getToken();
        Team localTeam = getLocalTeamData();
        TeamNode localTeamNode = getTeamNode(localTeam);
        rootNode.add(localTeamNode);
        if (StrUtil.isNotEmpty(loginToken)) {
            Result<List<Team>> listResult = Actions.tpTreeList(apiPostStorage);
            if (listResult.tokenError()) {
                NotificationUtils.tokenError(project, apiPostStorage);
                return rootNode;
            }
            if(!listResult.isOk()){
                NotificationUtils.notifyError(listResult.getMsg(),project);
                return rootNode;
            }
            for (Team team : listResult.getData()) {
                TeamNode teamNode = getTeamNode(team);
                rootNode.add(teamNode);
            }
        }

        return rootNode;
    }

    private TeamNode getTeamNode(Team team) {
        TeamNode teamNode = new TeamNode(team);
        // Each project of the team becomes a child node in list order. The project list must not
        // be null, or stream() throws.
        team.getProject().stream().map(ProjectNode::new).forEach(teamNode::add);
        return teamNode;
    }

    /**
     * The local entry uses team id "0" and project id CustomApiStorage.localProjectId. Picking it
     * therefore selects local storage, which doOKAction also exempts from the empty-data warning.
     */
    private Team getLocalTeamData() {
        Team team = new Team();
        team.setName(Bundle.getString("base.local"));
        team.setTeamId("0");
        List<Team.Project> projectList = new ArrayList<>();
        Team.Project project = new Team.Project();
        project.setProjectId(CustomApiStorage.localProjectId);
        project.setName(Bundle.getString("base.localProject"));
        projectList.add(project);
        team.setProject(projectList);

        return team;
    }
    @Override
    protected void doOKAction() {
        // Storage is written before the topic is published and before the window is refreshed, so
        // any subscriber that reads CustomApiStorage sees the new id and name.
        customApiStorage.setTeamProjectName(teamProjectName);
        customApiStorage.setProjectId(projectId);
        CloudProjectTopic cloudProjectTopic= project.getMessageBus().syncPublisher(CloudProjectTopic.TOPIC);
        cloudProjectTopic.refreshCloudProject();

        CustomWindow toolWindow = WindowFactory.getCustomWindow(project);
        // Without an open custom window the dialog closes with nothing to refresh or warn about.
        if (toolWindow == null) {
            super.doOKAction();
            return;
        }
        toolWindow.refreshWindow();

        // The data is read after setProjectId above. The warning appears only for a cloud project
        // with no stored APIs, and it offers pull and create-request actions.
        List<V8Api> data = customApiStorage.getV8DataByProjectId();
        if (!CustomApiStorage.localProjectId.equals(projectId) && CollectionUtil.isEmpty(data)) {
            NotificationUtils.notify(
                    NotificationType.WARNING,
                    DefaultConstants.NAME,
                    Bundle.getString("base.apiEmptyTip"),
                    project,
                    new PullAction(), new CreateApiAction(Bundle.getString("base.createRequest"))
            );
        }
        super.doOKAction();
    }

}
