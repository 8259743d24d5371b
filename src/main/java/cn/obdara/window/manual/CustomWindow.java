/*
 * Assembles the tool window for user-defined APIs: it creates the tree panel, request area and
 * project label, builds the toolbar, and links tree clicks to the request area. The current
 * project's entries are read from CustomApiStorage and turned into a tree on a background task,
 * where the hierarchy comes from each entry's parent id and the finished root is handed to the
 * tree panel. The project label shows the stored team and project names, each shortened at its
 * first space, and is recomputed when CloudProjectTopic fires; clicking it opens a project chooser
 * dialog.
 */
package cn.obdara.window.manual;

import cn.obdara.common.component.tree.custom.V8ApiNode;
import cn.obdara.common.component.tree.node.RootNode;
import cn.obdara.common.topic.CloudProjectTopic;
import cn.obdara.entity.enums.TargetTypeEnum;
import cn.obdara.entity.storage.CustomApiStorage;
import cn.obdara.entity.v8.V8Api;
import cn.obdara.utils.Async;
import cn.obdara.utils.IconUtil;
import cn.obdara.utils.data.Bundle;
import cn.obdara.window.common.BaseWindow;
import cn.obdara.window.common.ContactUsAction;
import cn.obdara.window.common.HelpDocAction;
import cn.obdara.window.common.SplitterTypeAction;
import cn.obdara.window.common.UploadSettingAction;
import cn.obdara.window.component.panel.EnvPanel;
import cn.obdara.window.manual.action.CreateApiAction;
import cn.obdara.window.manual.action.CustomRefreshAction;
import cn.obdara.window.manual.dialog.ChooseProjectDialog;
import cn.hutool.core.util.StrUtil;

import com.intellij.ide.CommonActionsManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * 自定义接口的工具窗口
 */
public class CustomWindow extends BaseWindow<V8ApiNode, List<V8Api>> implements EnvPanel.ClickListener {

    private EnvPanel envPanel;

    public CustomWindow(@NotNull Project project) {
        super(project);
    }

    @Override
    protected void initAttribute() {
        // These three fields are read by initToolbar and initEvent, so they must be set before
        // either runs.
        envPanel = new EnvPanel(this, false);
        treePanel = new CustomTreePanel(project);
        requestArea = new CustomRequestArea(project);
    }

    @Override
    public void onClick(EnvPanel.ComponentEvent component) {
        // Any click on the project label, whatever its event, opens the project chooser.
        ChooseProjectDialog chooseProjectDialog = new ChooseProjectDialog(project);
        chooseProjectDialog.show();
    }

    @NotNull
    @Override
    protected JPanel initToolbar() {
        DefaultActionGroup group = new DefaultActionGroup();
        group.add(new CreateApiAction(TargetTypeEnum.API));
        group.add(new CreateApiAction(TargetTypeEnum.FOLDER));
        group.addSeparator();
        group.add(new CustomRefreshAction());
        // The expand and collapse actions use the tree panel as their expander, with this window
        // as the component they are registered on; their icons and texts are then replaced with
        // the plugin's own.
        AnAction expandAllAction = CommonActionsManager.getInstance().createExpandAllAction(treePanel, this);
        expandAllAction.getTemplatePresentation().setIcon(IconUtil.EXPANDALL);
        expandAllAction.getTemplatePresentation().setText(Bundle.getString("base.expandAll"));
        group.add(expandAllAction);
        AnAction collapseAllAction = CommonActionsManager.getInstance().createCollapseAllAction(treePanel, this);
        collapseAllAction.getTemplatePresentation().setIcon(IconUtil.COLLAPSEALL);
        collapseAllAction.getTemplatePresentation().setText(Bundle.getString("base.collapseAll"));
        group.add(collapseAllAction);
        group.add(new SplitterTypeAction());
        //更多操作
        group.addSeparator();
        group.add(new UploadSettingAction());
        group.addSeparator();
        group.add(new HelpDocAction());
        group.add(new ContactUsAction());
        ActionToolbar toolbar = ActionManager.getInstance().createActionToolbar("toolbar", group, true);
        // The toolbar's actions take their data context from this window.
        toolbar.setTargetComponent(this);
        JPanel jPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        jPanel.add(toolbar.getComponent());
        //add project panel
        envPanel.setContent(getProjectName());
        jPanel.add(envPanel);
        return jPanel;
    }

    @Override
    protected void initEvent() {
        // Supplies the callback CustomTreePanel calls on single clicks, so choosing an API entry
        // loads it into the request area.
        treePanel.setChooseCallback(requestArea::setData);
        // The label is recomputed from storage each time the cloud project changes.
        project.getMessageBus().connect().subscribe(CloudProjectTopic.TOPIC, () -> envPanel.setContent(getProjectName()));
    }

    @NotNull
    @Override
    protected List<V8Api> getRequests() {
        CustomApiStorage instance = CustomApiStorage.getInstance();
        // When no list is stored for the current project id, a new empty list is returned without
        // being put into the map, so the tree shows "All APIs(0)".
        return instance.getApiMap().getOrDefault(instance.getProjectId(), new ArrayList<>());
    }

    /**
     * 生成树
     */
    @Override
    protected void renderApiServiceTree(List<V8Api> treeList) {
        ProgressManager.getInstance().run(new Task.Backgroundable(project,
                "Reload restful apis", false) {
            public void run(@NotNull ProgressIndicator indicator) {
                indicator.setIndeterminate(false);
                // The producer builds the tree and the consumer renders it; both are handed to
                // Async.runRead with the default modality state. A cancelled indicator makes the
                // producer return null, and the consumer then skips rendering, leaving the current
                // tree as it was.
                Callable<RootNode> producer = () -> {
                    if (indicator.isCanceled()) {
                        return null;
                    }
                    indicator.setText("Initialize");
                    RootNode root = getTreeNode(treeList);
                    indicator.setText("Waiting to re-render");
                    return root;
                };
                Consumer<RootNode> consumer = root -> {
                    if (root == null) {
                        return;
                    }
                    treePanel.renderAll(root, null);
                };
                Async.runRead(project, producer, ModalityState.defaultModalityState(), consumer);
            }

            /**
             * 构建API Tree
             */
            private RootNode getTreeNode(List<V8Api> treeList) {
                long count = treeList.stream().filter(tree -> TargetTypeEnum.API.getName().equals(tree.getTargetType())).count();
                RootNode root = new RootNode("All APIs(" + count + ")");
                // Collectors.toMap throws IllegalStateException when two entries share a target
                // id, so ids must be unique; each entry gets its own node.
                Map<String, V8ApiNode> idMap = treeList.stream().collect(Collectors.toMap(V8Api::getTargetId, V8ApiNode::new));
                // Entries are attached in ascending sort order, and each add appends, so children
                // under every parent end up in sort order.
                List<Map.Entry<String, V8ApiNode>> sortList = idMap.entrySet().stream().
                        sorted(Comparator.comparing(e -> e.getValue().getSource().getSort())).
                        collect(Collectors.toList());
                //构造节点
                for (Map.Entry<String, V8ApiNode> entry : sortList) {
                    //add to child
                    V8ApiNode apiNode = entry.getValue();
                    V8Api apiTree = apiNode.getSource();
                    // An entry whose parent id matches no entry, such as "0" for top-level items,
                    // goes under the root; one whose parent id is folder F's id goes under F.
                    V8ApiNode apiNodeParent = idMap.get(apiTree.getParentId());
                    if (null == apiNodeParent) {
                        root.add(apiNode);
                    } else {
                        apiNodeParent.add(apiNode);
                    }
                }
                return root;
            }
        });
    }

    private String getProjectName() {
        CustomApiStorage instance = CustomApiStorage.getInstance();
        String teamProjectName = instance.getTeamProjectName();
        // With no stored name, a default local name is built and saved back to storage, so later
        // calls take the split branch.
        if (StrUtil.isEmpty(teamProjectName)) {
            teamProjectName = Bundle.getString("base.local").concat("/").concat(Bundle.getString("base.localProject"));
            instance.setTeamProjectName(teamProjectName);
            return teamProjectName;
        }
        // The stored name is split at "/" and its first two parts are each shortened, so "My
        // Team/Order Service" is shown as "My .../Order ...".
        String[] split = teamProjectName.split("/");
        return substring(split[0]).concat("/").concat(substring(split[1]));
    }

    /**
     * 在第一个空格处截断并加上省略号
     */
    private String substring(String str) {
        // Text up to the first space is kept and " ..." appended, so "Order Service" becomes
        // "Order ..." while "orders" is returned unchanged.
        int spaceIndex = str.indexOf(" ");
        if (spaceIndex != -1) {
            return str.substring(0, spaceIndex).concat(" ...");
        }
        return str;
    }
}
