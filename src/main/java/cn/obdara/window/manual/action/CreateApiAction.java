/*
 * Toolbar action that asks the user for a name and adds a new API or folder entry in two places:
 * the current project's list in CustomApiStorage, and the tree of the custom tool window as a
 * child node. actionPerformed always adds to the tree root with parent id "0". The static
 * createV8ApiNode is public, so callers can pass any tree node and parent id. Sorting differs by
 * project: the local project takes a global counter from storage, and other projects take one past
 * the last child's sort. After adding, a TreeUITopic message asks listeners to redraw the tree.
 * For APIs, the root label is also recounted and the request area is shown the new node.
 */
package cn.obdara.window.manual.action;

import cn.obdara.action.BaseAction;
import cn.obdara.common.component.tree.custom.V8ApiNode;
import cn.obdara.common.component.tree.node.RootNode;
import cn.obdara.common.topic.TreeUITopic;
import cn.obdara.entity.enums.TargetTypeEnum;
import cn.obdara.entity.enums.YesOrNoEnum;
import cn.obdara.entity.storage.CustomApiStorage;
import cn.obdara.entity.v8.V8Api;
import cn.obdara.utils.IconUtil;
import cn.obdara.utils.data.Bundle;
import cn.obdara.window.WindowFactory;
import cn.obdara.window.manual.CustomWindow;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.InputValidator;
import com.intellij.openapi.ui.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class CreateApiAction extends BaseAction {

    /**
     * Decides both the label and icon shown and the kind of entry that createV8ApiNode stores.
     */
    @NotNull
    private final TargetTypeEnum targetTypeEnum;

    public CreateApiAction(TargetTypeEnum targetTypeEnum) {
        this.targetTypeEnum = targetTypeEnum;
        // Only API and FOLDER set text and an icon; any other type leaves the template
        // presentation untouched.
        if (targetTypeEnum.equals(TargetTypeEnum.API)) {
            getTemplatePresentation().setText(Bundle.getString("base.NewHttp"));
            getTemplatePresentation().setIcon(IconUtil.CREATE_API);
        }
        if (targetTypeEnum.equals(TargetTypeEnum.FOLDER)) {
            getTemplatePresentation().setText(Bundle.getString("base.NewFolder"));
            getTemplatePresentation().setIcon(IconUtil.NEW_FOLDER);
        }

    }

    /**
     * Uses a caller-supplied label with no icon and always creates API entries.
     */
    public CreateApiAction(String title) {
        this.targetTypeEnum = TargetTypeEnum.API;
        getTemplatePresentation().setText(title);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        CustomWindow window = WindowFactory.getCustomToolWindow(project, true);
        // Without a custom tool window there is no tree to add to, so the action does nothing.
        if (Objects.isNull(window)) return;
        DefaultMutableTreeNode root = window.getTreePanel().getTreeRoot();
        // "0" is the parent id given to entries placed directly under the root.
        createV8ApiNode(project, root, "0", targetTypeEnum);
    }

    /**
     * 创建目录和接口
     */
    public static void createV8ApiNode(Project project, DefaultMutableTreeNode treeNode, String parentId, TargetTypeEnum targetTypeEnum) {
        String title = targetTypeEnum.getTitle();
        // The validator enables OK only for non-blank input, and canClose always allows closing.
        String folderName = Messages.showInputDialog(project, "", title, null, title, new InputValidator() {
            @Override
            public boolean checkInput(String inputString) {
                return StringUtils.isNotBlank(inputString);
            }

            @Override
            public boolean canClose(String value) {
                return true;
            }
        });
        // Cancelling the dialog returns null, which stops here, so nothing is stored or added to
        // the tree.
        if (StringUtils.isEmpty(folderName)) return;
        CustomApiStorage instance = CustomApiStorage.getInstance();
        Map<String, List<V8Api>> apiMap = instance.getApiMap();
        List<V8Api> v8ApiList = apiMap.getOrDefault(instance.getProjectId(), new ArrayList<>());
        V8Api v8Api = new V8Api();
        v8Api.setTargetType(targetTypeEnum.getName());
        v8Api.setName(folderName);
        v8Api.setParentId(parentId);
        v8Api.setIsLocal(YesOrNoEnum.YES.getCode());
        if (CustomApiStorage.localProjectId.equals(instance.getProjectId())) {
            v8Api.setSort(instance.getGlobalSort());
        } else {
            // The sort is one past the last child's sort. For example, if the last child has sort
            // 4, the new entry gets 5; with no children it gets 1.
            int childCount = treeNode.getChildCount();
            Integer sort = 0;
            if (childCount > 0) {
                // Assumes every child of the given node is a V8ApiNode with a non-null sort.
                V8ApiNode lastChild = (V8ApiNode) treeNode.getLastChild();
                sort = lastChild.getSource().getSort();
            }
            v8Api.setSort(sort + 1);
        }
        V8ApiNode v8ApiNode = new V8ApiNode(v8Api);
        v8ApiList.add(v8Api);
        apiMap.put(instance.getProjectId(), v8ApiList);
        treeNode.add(v8ApiNode);
        if (targetTypeEnum.equals(TargetTypeEnum.API)) {
            // Counts only API entries in this project's list and skips folders. For example, 3
            // APIs and 2 folders give "All APIs(3)".
            long count = v8ApiList.stream().filter(api -> Objects.equals(TargetTypeEnum.API.getName(), api.getTargetType())).count();
            RootNode rootNode = (RootNode) v8ApiNode.getRoot();
            rootNode.setSource("All APIs(" + count + ")");
            project.getMessageBus().syncPublisher(TreeUITopic.TOPIC).refreshTreeUI(v8ApiNode);
            //联动请求视图
            CustomWindow window = WindowFactory.getCustomToolWindow(project, true);
            // The tree refresh has already been published, so a missing window only skips showing
            // the new API in the request area.
            if (Objects.isNull(window)) return;
            window.getRequestArea().setData(v8ApiNode);
        } else project.getMessageBus().syncPublisher(TreeUITopic.TOPIC).refreshTreeUI(v8ApiNode);
    }
}
