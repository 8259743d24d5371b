/*
 * Dialog for choosing the team, project and folder to upload to, and saving that choice in
 * ProjectStorage. The constructor seeds projectId, folderId and path from ProjectStorage.
 * createCenterPanel shows the nickname, a label with the current path, and a tree of teams and
 * projects fetched once from the server. Selecting a project fetches its folders and rebuilds that
 * node's children. Selecting a folder rebuilds the path and updates projectId and folderId from
 * the nodes on the selected path. doOKAction writes the three values back only when a projectId is
 * set.
 */
package cn.obdara.upload.dialog;

import cn.obdara.common.component.tree.MyTree;
import cn.obdara.common.component.tree.custom.V8ApiNode;
import cn.obdara.common.component.tree.node.RootNode;
import cn.obdara.common.component.tree.team.ProjectNode;
import cn.obdara.common.component.tree.team.TeamNode;
import cn.obdara.deprecated.upload.Result;
import cn.obdara.entity.enums.TargetTypeEnum;
import cn.obdara.entity.storage.ApiPostStorage;
import cn.obdara.entity.storage.ProjectStorage;
import cn.obdara.entity.team.Team;
import cn.obdara.entity.v8.V8Api;
import cn.obdara.utils.Actions;
import cn.obdara.utils.NotificationUtils;
import cn.obdara.utils.data.Bundle;
import cn.hutool.core.collection.CollectionUtil;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.FormBuilder;

import java.awt.FlowLayout;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import lombok.Getter;
import lombok.Setter;

import org.jetbrains.annotations.Nullable;

@Getter
@Setter
public class ApiPostSettingsDialog extends DialogWrapper {

    private final Project project;
    private final ApiPostStorage apiPostSettings;
    private final ProjectStorage projectStorage;
    /**
     * These three fields hold the current selection: they start from stored values, the tree
     * selection listener changes them, and doOKAction persists them.
     */
    private String projectId;
    private String folderId;
    private String path;

    public ApiPostSettingsDialog(Project project) {
        super(project);
        this.project = project;
        this.apiPostSettings = ApiPostStorage.getInstance();
        this.projectStorage = ProjectStorage.getInstance(project);
        this.projectId = projectStorage.getProjectId();
        this.folderId = projectStorage.getFolderId();
        this.path = projectStorage.getPath();
        setTitle(Bundle.getString("action.upload.to.apipostv2.text"));
        setSize(600, 500);
        // DialogWrapper.init builds the content through createCenterPanel, which reads path and
        // apiPostSettings, so it must run after every field is assigned.
        init();
    }

    @Override
    protected @Nullable JComponent createCenterPanel() {
        // 获取 ApiPostSettings 数据
        String loginToken = apiPostSettings.getToken();
        String remoteUrl = apiPostSettings.getRemoteUrl();
        String language = apiPostSettings.getLanguage().getHeader();
        ApiPostStorage.User user = apiPostSettings.getUser();
        String nickName = user.getNickName();
        FormBuilder formBuilder = new FormBuilder();
        JPanel nikeNamePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        nikeNamePanel.add(new JBLabel(Bundle.getString("base.nickname")));
        nikeNamePanel.add(new JBLabel(nickName));
        formBuilder.addComponent(nikeNamePanel);

        // 获取 项目 选择树
        JPanel teamProjectNamePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        teamProjectNamePanel.add(new JBLabel(Bundle.getString("base.TeamProjectFolder")));
        // The label starts with the stored path and is rewritten on each selection, so it always
        // matches the path field.
        JBLabel projectNameLabel = new JBLabel(path);

        teamProjectNamePanel.add(projectNameLabel);
        formBuilder.addComponent(teamProjectNamePanel);

        MyTree myTree = new MyTree();
        JTree tree = myTree.getTree();
        // Hiding the root makes the teams appear as top-level entries.
        tree.setRootVisible(false);
        // This makes a server request while the panel is being built; on any error it notifies and
        // leaves the tree empty.
        RootNode rootNode = getRootNode();
        myTree.render(rootNode);
        // 在选中项目的时候，需要动态从服务端获取目录树，然后赋值
        tree.addTreeSelectionListener(e -> {
            // 获取选择的树节点
            TreePath path = e.getPath();
            // 获取节点 data
            Object lastPathComponent = path.getLastPathComponent();
            // 需要获取选择的 项目 id
            if (lastPathComponent instanceof ProjectNode) {
                ProjectNode projectNode = (ProjectNode) lastPathComponent;
                // The cast relies on getTeamNode, which places every ProjectNode directly under a
                // TeamNode.
                TeamNode teamNode = (TeamNode) projectNode.getParent();
                Team team = teamNode.getSource();
                Team.Project project = projectNode.getSource();
                // 获取 projectId
                projectId = project.getProjectId();
                // 目录设置为一级目录
                folderId = "0";
                // The label text joins team and project names, e.g. team "A" and project "B" give
                // "A->B"; it is also kept as path for doOKAction.
                String teamProjectName = team.getName().concat("->").concat(project.getName());
                projectNameLabel.setText(teamProjectName);
                this.path = teamProjectName;
                // This request is synchronous and runs inside the selection listener. Each time a
                // project is selected its folders are fetched again and replace those under the node.
                Result<List<V8Api>> apilistResult = Actions.apiList(remoteUrl, projectId, loginToken, language);
                // 判断 token 是否失败
                if (apilistResult.tokenError()) {
                    // projectId, folderId and path were already changed above, so they keep this
                    // project even when the folder request fails and the tree is left as it was.
                    NotificationUtils.tokenError(this.project, apiPostSettings);
                    return;
                }
                // 请求失败
                if (!apilistResult.isOk()) {
                    NotificationUtils.notifyError(apilistResult.getMsg(), this.project);
                    return;
                }
                // Only entries whose target type is the FOLDER name become tree nodes.
                List<V8Api> v8ApiList = apilistResult.getData().stream().filter(v8Api -> TargetTypeEnum.FOLDER.getName().equals(v8Api.getTargetType())).collect(Collectors.toList());
                // 需要过滤类型为子目录的数据, 完成一级目录
                projectNode.removeAllChildren();
                // Children were cleared first so reselecting a project doesn't duplicate folders;
                // nodeStructureChanged below is what makes the view show the rebuilt subtree.
                if (CollectionUtil.isNotEmpty(v8ApiList)) {
                    addFolderNode(projectNode, v8ApiList);
                }
                ((DefaultTreeModel) tree.getModel()).nodeStructureChanged(projectNode);
            }
            if (lastPathComponent instanceof V8ApiNode) {
                // skip(1) drops the hidden root, and the names are joined with "->", e.g. root,
                // TeamA, ProjA, Docs, Sub gives "TeamA->ProjA->Docs->Sub".
                String collect = Arrays.stream(path.getPath()).skip(1).map(node -> {
                    if (node instanceof TeamNode) {
                        TeamNode teamNode = (TeamNode) node;
                        return teamNode.getSource().getName();
                    }
                    // In this sequential stream the project node comes before its folders, so
                    // folderId is reset to "0" here and then replaced by the selected folder's id.
                    if (node instanceof ProjectNode) {
                        ProjectNode projectNode = (ProjectNode) node;
                        Team.Project source = projectNode.getSource();
                        // 获取 projectId
                        projectId = source.getProjectId();
                        // 目录设置为一级目录
                        folderId = "0";
                        return source.getName();
                    }
                    // Any node below root that is neither team nor project is treated as a folder
                    // node.
                    V8ApiNode v8ApiNode = (V8ApiNode) node;
                    V8Api source = v8ApiNode.getSource();
                    // Only the selected node's targetId becomes folderId; ancestor folders
                    // contribute only their names.
                    if (path.getLastPathComponent().equals(node)) {
                        this.folderId = source.getTargetId();
                    }
                    return source.getName();
                }).collect(Collectors.joining("->"));
                this.path = collect;
                projectNameLabel.setText(collect);
            }
        });
        formBuilder.addComponent(myTree);
        return formBuilder.getPanel();
    }

    private void addFolderNode(ProjectNode projectNode, List<V8Api> v8ApiList) {
        // Nodes are indexed by targetId so parents can be found; Collectors.toMap throws
        // IllegalStateException if two folders share a targetId.
        Map<String, V8ApiNode> idMap = v8ApiList.stream().collect(Collectors.toMap(V8Api::getTargetId, V8ApiNode::new));
        // Sorting by each folder's sort value means siblings are appended in ascending sort order
        // under their parent.
        List<Map.Entry<String, V8ApiNode>> sortList = idMap.entrySet().stream().sorted(Comparator.comparing(item -> item.getValue().getSource().getSort())).collect(Collectors.toList());
        for (Map.Entry<String, V8ApiNode> entry : sortList) {
            V8ApiNode apiNode = entry.getValue();
            V8Api apiTree = apiNode.getSource();
            // A folder whose parentId is not among the fetched folders goes directly under the
            // project. A child may be attached before its parent; attaching the parent later
            // carries the whole subtree along.
            V8ApiNode apiNodeParent = idMap.get(apiTree.getParentId());
            if (apiNodeParent == null) {
                projectNode.add(apiNode);
            } else {
                apiNodeParent.add(apiNode);
            }
        }
    }

    @Override
    protected void doOKAction() {
        // 最少需要存储到 project 级别，folderId 可以为 null
        if (projectId == null) {
            // Returning without calling super keeps the dialog open so a project can still be
            // picked; folderId and path may be saved as null.
            NotificationUtils.notifyWarning(Bundle.getString("upload.Did.not.select.the.project"), project);
            return;
        }
        // 存储 projectId
        projectStorage.setProjectId(projectId);
        projectStorage.setFolderId(folderId);
        projectStorage.setPath(path);
        // Storage is updated before super closes the dialog with the OK result.
        super.doOKAction();
    }

    private RootNode getRootNode() {
        RootNode rootNode = new RootNode("root");
        // Teams and their projects come from the server in one synchronous call using the stored
        // settings.
        Result<List<Team>> listResult = Actions.tpTreeList(apiPostSettings);
        if (listResult.tokenError()) {
            NotificationUtils.tokenError(project, apiPostSettings);
            return rootNode;
        }
        if (!listResult.isOk()) {
            NotificationUtils.notifyError(listResult.getMsg(), project);
            return rootNode;
        }
        // Only teams and projects are loaded here; folders are fetched later, when a project is
        // selected.
        for (Team team : listResult.getData()) {
            TeamNode teamNode = getTeamNode(team);
            rootNode.add(teamNode);
        }
        return rootNode;
    }

    private TeamNode getTeamNode(Team team) {
        TeamNode teamNode = new TeamNode(team);
        // Each project of the team becomes a child ProjectNode, in the order the server returned
        // them.
        team.getProject().stream().map(ProjectNode::new).forEach(teamNode::add);
        return teamNode;
    }
}
