/*
 * Builds the context menus and click handling for a tree of user-defined API entries and folders.
 * Right-clicking the root offers create API, create folder and upload, while right-clicking an
 * entry adds rename and delete, with the create options shown only on folders. Deleting gathers
 * the entry and all its descendants, removes their ids from the project's stored list, recounts
 * the API total on the root label, and resets the request area if it was showing a removed entry.
 * A message-bus subscription reveals and selects nodes sent on TreeUITopic, and single clicks on
 * API entries are passed to the choose callback.
 */
package cn.obdara.window.manual;

import cn.obdara.common.component.tree.AbstractTreePanel;
import cn.obdara.common.component.tree.BaseNode;
import cn.obdara.common.component.tree.custom.V8ApiNode;
import cn.obdara.common.component.tree.node.RootNode;
import cn.obdara.common.topic.TreeUITopic;
import cn.obdara.entity.enums.TargetTypeEnum;
import cn.obdara.entity.storage.CustomApiStorage;
import cn.obdara.entity.v8.V8Api;
import cn.obdara.utils.IconUtil;
import cn.obdara.utils.PushApiUtil;
import cn.obdara.utils.data.Bundle;
import cn.obdara.window.WindowFactory;
import cn.obdara.window.manual.action.CreateApiAction;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.InputValidator;
import com.intellij.openapi.ui.JBMenuItem;
import com.intellij.openapi.ui.JBPopupMenu;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiMethod;
import com.intellij.ui.treeStructure.SimpleTree;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 自定义接口的树
 */
public class CustomTreePanel extends AbstractTreePanel<V8ApiNode> {

    public CustomTreePanel(@NotNull Project project) {
        super(new SimpleTree(), project);
        initEvent();
    }

    private void initEvent() {
        // Whenever a TreeUITopic message arrives, the path of the node it carries is scrolled into
        // view and selected, then the UI is refreshed so any changed labels are redrawn.
        project.getMessageBus().connect().subscribe(TreeUITopic.TOPIC, e -> {
            JTree tree = getTree();
            TreePath treePath = new TreePath(e.getPath());
            tree.scrollPathToVisible(treePath);
            tree.setSelectionPath(treePath);
            tree.updateUI();
        });
    }

    @Nullable
    @Override
    protected JPopupMenu getPopupMenu(@NotNull MouseEvent event, @NotNull BaseNode<?> node) {
        List<JMenuItem> items = new ArrayList<>();
        // The root passes "0" as the parent id, so items created from here become top-level
        // entries.
        if (node instanceof RootNode) {
            //创建接口
            items.add(createApi(node, "0"));
            //创建文件夹
            items.add(createFolder(node, "0"));
            // push
            items.add(uploadApi(node));
        } else if (node instanceof V8ApiNode) {
            V8Api source = (V8Api) node.getSource();
            // Only folder entries can hold children, so the create options appear only for them;
            // every entry, folder or API, gets upload, rename and delete.
            if (Objects.equals(TargetTypeEnum.FOLDER.getName(), source.getTargetType())) {
                //创建接口
                items.add(createApi(node, source.getTargetId()));
                //创建文件夹
                items.add(createFolder(node, source.getTargetId()));
            }
            items.add(uploadApi(node));
            // rename
            items.add(updateApiTree((V8ApiNode) node, source));
            // delete
            items.add(deleteAPi(node, source.getTargetId()));
        }
        // A menu is returned even for a node that is neither the root nor a V8ApiNode, in which
        // case it has no items.
        JBPopupMenu menu = new JBPopupMenu();
        items.forEach(menu::add);
        return menu;
    }

    /**
     * 上传api
     */
    private JMenuItem uploadApi(BaseNode<?> node) {
        JMenuItem menuItem = new JMenuItem(Bundle.getString("action.upload.to.apipostv2.text"), IconUtil.PUSH);
        menuItem.addActionListener(e -> PushApiUtil.push(project, node));
        return menuItem;
    }

    /**
     * 创建新api
     */
    private JMenuItem createApi(BaseNode<?> node, String parentId) {
        JMenuItem menuItem = new JMenuItem(Bundle.getString("base.NewHttp"), IconUtil.CREATE_API);
        menuItem.addActionListener(e -> CreateApiAction.createV8ApiNode(project, node, parentId, TargetTypeEnum.API));
        return menuItem;
    }

    /**
     * 重命名
     */
    private JMenuItem updateApiTree(V8ApiNode node, V8Api source) {
        JBMenuItem menuItem = new JBMenuItem(Bundle.getString("base.Rename"), IconUtil.UPDATE);
        menuItem.addActionListener(action -> {
            // The dialog is prefilled with the current name; the validator accepts any non-blank
            // input that differs from the entry's path, not from its name.
            String folderName = Messages.showInputDialog(project, "", Bundle.getString("base.Rename"), null, source.getName(), new InputValidator() {
                @Override
                public boolean checkInput(String inputString) {
                    return StringUtils.isNotBlank(inputString) && !inputString.equals(source.getPath());
                }

                @Override
                public boolean canClose(String inputString) {
                    return true;
                }
            });
            // Cancelling the dialog returns null, so the rename stops here and nothing is changed.
            if (StringUtils.isEmpty(folderName)) {
                return;
            }
            // Only the in-memory entry is renamed; no storage call follows, and the tree is
            // refreshed and reselected so the new label is drawn.
            source.setName(folderName);
            node.setSource(source);
            JTree tree = getTree();
            TreePath treePath = new TreePath(node.getPath());
            tree.scrollPathToVisible(treePath);
            tree.setSelectionPath(treePath);
            tree.updateUI();
        });
        return menuItem;
    }

    /**
     * 删除节点及其所有子节点
     */
    private JMenuItem deleteAPi(BaseNode<?> node, String id) {
        JBMenuItem menuItem = new JBMenuItem(Bundle.getString("base.Delete"), IconUtil.DELETE_GC);
        menuItem.addActionListener(action -> {
            // An entry with no id cannot be matched in storage, so the click does nothing.
            if (id == null) {
                return;
            }
            JTree tree = getTree();
            // getAllChildren leaves out the node itself, so it is added before ids are gathered;
            // deleting a folder holding two APIs yields three ids. Every descendant is cast to
            // V8ApiNode.
            Set<BaseNode<?>> allChildren = getAllChildren(node);
            allChildren.add(node);
            //所有待删除node的ID
            Set<String> idSet = allChildren.stream().map(e -> {
                V8ApiNode childNode = (V8ApiNode) e;
                return childNode.getSource().getTargetId();
            }).collect(Collectors.toSet());
            CustomApiStorage instance = CustomApiStorage.getInstance();
            List<V8Api> data = instance.getV8DataByProjectId();
            data.removeIf(apiTree -> idSet.contains(apiTree.getTargetId()));
            RootNode root = (RootNode) node.getRoot();
            // The root label is rebuilt from the API-type entries left in the list, so folders are
            // not counted; removing one of six APIs gives "All APIs(5)".
            long count = data.stream().filter(apiTree -> apiTree.isTargetType(TargetTypeEnum.API)).count();
            root.setSource("All APIs(" + count + ")");
            node.removeFromParent();
            tree.updateUI();
            // The request area is reset only when it is showing one of the deleted ids; with no
            // window or no loaded entry, deletion ends after the tree update.
            CustomWindow window = WindowFactory.getCustomToolWindow(project, false);
            if (window == null) {
                return;
            }
            V8ApiNode apiNode = window.getRequestArea().getData();
            if (apiNode == null) {
                return;
            }
            String apiTreeId = apiNode.getSource().getTargetId();
            if (idSet.contains(apiTreeId)) {
                window.getRequestArea().reset();
            }
        });
        return menuItem;
    }

    /**
     * 递归获取所有子节点
     */
    private Set<BaseNode<?>> getAllChildren(BaseNode<?> node) {
        // Walks depth-first and returns every descendant but not the node itself; a leaf gives an
        // empty set.
        Set<BaseNode<?>> children = new HashSet<>();
        int childCount = node.getChildCount();
        for (int i = 0; i < childCount; i++) {
            BaseNode<?> child = (BaseNode<?>) node.getChildAt(i);
            children.add(child);
            Set<BaseNode<?>> list = getAllChildren(child);
            children.addAll(list);
        }
        return children;
    }

    /**
     * 创建新的文件夹
     */
    private JMenuItem createFolder(BaseNode<?> node, String parentId) {
        JBMenuItem menuItem = new JBMenuItem(Bundle.getString("base.NewFolder"), IconUtil.NEW_FOLDER);
        menuItem.addActionListener(action -> CreateApiAction.createV8ApiNode(project, node, parentId, TargetTypeEnum.FOLDER));
        return menuItem;
    }

    /**
     * 单击事件
     */
    @Nullable
    @Override
    protected Consumer<BaseNode<?>> getChooseListener() {
        // Only API-type entries reach the callback; folders and the root are ignored, and nothing
        // happens until a callback has been set.
        return node -> {
            if (node instanceof V8ApiNode && null != chooseCallback) {
                V8ApiNode apiNode = (V8ApiNode) node;
                if (TargetTypeEnum.API.getName().equals(apiNode.getSource().getTargetType())) {
                    chooseCallback.accept(apiNode);
                }
            }
        };
    }

    /**
     * 双击事件
     */
    @Nullable
    @Override
    protected Consumer<BaseNode<?>> getDoubleClickListener() {
        // Double clicks do nothing in this tree.
        return node -> {
        };
    }

    @Override
    public void navigationToTree(@NotNull PsiMethod psiMethod, String urlPath) {

    }
}
