package cn.obdara.window.auto;

import cn.obdara.common.component.tree.AbstractTreePanel;
import cn.obdara.common.component.tree.BaseNode;
import cn.obdara.common.component.tree.beans.ApiService;
import cn.obdara.common.component.tree.node.ClassNode;
import cn.obdara.common.component.tree.node.ModuleNode;
import cn.obdara.common.component.tree.node.PackageNode;
import cn.obdara.common.component.tree.node.ServiceNode;
import cn.obdara.upload.action.UploadApiService;
import cn.obdara.upload.action.UploadClass;
import cn.obdara.upload.action.UploadModule;
import cn.obdara.upload.action.UploadPackage;
import cn.obdara.utils.IconUtil;
import cn.obdara.utils.data.Bundle;
import cn.hutool.core.collection.CollectionUtil;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.JBPopupMenu;
import com.intellij.psi.PsiMethod;
import com.intellij.ui.treeStructure.SimpleTree;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 扫描出的接口的树
 */
public class ApiServiceTreePanel extends AbstractTreePanel<ApiService> {

    public ApiServiceTreePanel(@NotNull Project project) {
        super(new SimpleTree(), project);
    }

    /**
     * 上传所选模块、包、类或接口
     */
    @Nullable
    @Override
    protected JPopupMenu getPopupMenu(@NotNull MouseEvent event, @NotNull BaseNode<?> node) {
        Runnable upload = null;
        if (node instanceof ModuleNode) {
            String moduleName = ((ModuleNode) node).getSource().getModuleName();
            Module module = ModuleManager.getInstance(project).findModuleByName(moduleName);
            if (module != null) {
                upload = () -> UploadModule.uploadFromModule(project, module);
            }
        } else if (node instanceof PackageNode) {
            upload = () -> new UploadPackage(project, getApiServices(node)).upload();
        } else if (node instanceof ClassNode) {
            List<ApiService> apiServices = getApiServices(node);
            if (!apiServices.isEmpty()) {
                upload = () -> new UploadClass(project, Collections.singletonList(apiServices.get(0).getPsiClass())).upload();
            }
        } else if (node instanceof ServiceNode) {
            ApiService apiService = ((ServiceNode) node).getSource();
            upload = () -> new UploadApiService(project, apiService).upload();
        }
        if (upload == null) {
            return null;
        }
        JMenuItem menuItem = new JMenuItem(Bundle.getString("action.upload.to.apipostv2.text"), IconUtil.UPLOAD);
        Runnable action = upload;
        menuItem.addActionListener(e -> action.run());
        JBPopupMenu menu = new JBPopupMenu();
        menu.add(menuItem);
        return menu;
    }

    /**
     * 节点下所有的接口
     */
    private List<ApiService> getApiServices(BaseNode<?> node) {
        List<ApiService> apiServices = new ArrayList<>();
        Enumeration<TreeNode> children = node.depthFirstEnumeration();
        while (children.hasMoreElements()) {
            TreeNode child = children.nextElement();
            if (child instanceof ServiceNode) {
                apiServices.add(((ServiceNode) child).getSource());
            }
        }
        return apiServices;
    }

    /**
     * 单击事件
     */
    @Nullable
    @Override
    protected Consumer<BaseNode<?>> getChooseListener() {
        return node -> {
            if (node instanceof ServiceNode && chooseCallback != null) {
                chooseCallback.accept(((ServiceNode) node).getSource());
            }
        };
    }

    /**
     * 双击事件: 跳转到源码
     */
    @Nullable
    @Override
    protected Consumer<BaseNode<?>> getDoubleClickListener() {
        return node -> {
            if (node instanceof ServiceNode) {
                ((ServiceNode) node).getSource().getPsiMethod().navigate(true);
            }
        };
    }

    /**
     * Selects the API node of the method (the one with the given path if there are several) and
     * loads it into the request area.
     */
    @Override
    public void navigationToTree(@NotNull PsiMethod psiMethod, String urlPath) {
        if (serviceNodes == null) {
            return;
        }
        List<ServiceNode> nodes = serviceNodes.get(psiMethod);
        if (CollectionUtil.isEmpty(nodes)) {
            return;
        }
        ServiceNode serviceNode = nodes.stream()
                .filter(node -> Objects.equals(node.getSource().getPath(), urlPath))
                .findFirst()
                .orElse(nodes.get(0));
        JTree tree = getTree();
        TreePath treePath = new TreePath(serviceNode.getPath());
        tree.setSelectionPath(treePath);
        tree.scrollPathToVisible(treePath);
        if (chooseCallback != null) {
            chooseCallback.accept(serviceNode.getSource());
        }
    }
}
