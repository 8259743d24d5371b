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
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;
import com.intellij.ui.treeStructure.SimpleTree;

import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tree of the scanned APIs.
 */
public class ApiServiceTreePanel extends AbstractTreePanel<ApiService> {

    public ApiServiceTreePanel(@NotNull Project project) {
        super(new SimpleTree(), project);
    }

    @Nullable
    @Override
    protected JPopupMenu getPopupMenu(@NotNull MouseEvent event, @NotNull BaseNode<?> node) {
        // Nodes with no upload, such as the root, get no menu at all.
        Runnable upload = getUpload(node);
        if (upload == null) {
            return null;
        }
        JMenuItem menuItem = new JMenuItem(Bundle.getString("action.upload.to.apipostv2.text"), IconUtil.UPLOAD);
        menuItem.addActionListener(e -> upload.run());
        JBPopupMenu menu = new JBPopupMenu();
        menu.add(menuItem);
        return menu;
    }

    /**
     * Upload of the chosen module, package, class or API.
     */
    @Nullable
    private Runnable getUpload(BaseNode<?> node) {
        if (node instanceof ModuleNode) {
            String moduleName = ((ModuleNode) node).getSource().getModuleName();
            // The module is looked up when the menu opens, not when it is clicked; it is null if
            // no module has that name.
            Module module = ModuleManager.getInstance(project).findModuleByName(moduleName);
            return () -> UploadModule.uploadFromModule(project, module);
        }
        if (node instanceof PackageNode) {
            // The APIs are gathered when the menu opens, so the upload uses the tree as it was
            // then.
            return () -> new UploadPackage(project, getApiServices(node)).upload();
        }
        if (node instanceof ClassNode) {
            // A class node keeps only the class's name, so the class is taken from its first API; a class
            // node is only made for a class with APIs.
            PsiClass psiClass = getApiServices(node).get(0).getPsiClass();
            return () -> new UploadClass(project, Collections.singletonList(psiClass)).upload();
        }
        if (node instanceof ServiceNode) {
            ApiService apiService = ((ServiceNode) node).getSource();
            return () -> new UploadApiService(project, apiService).upload();
        }
        return null;
    }

    /**
     * All APIs under the node.
     */
    private List<ApiService> getApiServices(BaseNode<?> node) {
        // Only service nodes carry APIs; module, package and class nodes in between are skipped.
        return Collections.list(node.depthFirstEnumeration()).stream()
                .filter(ServiceNode.class::isInstance)
                .map(child -> ((ServiceNode) child).getSource())
                .collect(Collectors.toList());
    }

    /**
     * Single click: loads the API into the request area.
     */
    @Nullable
    @Override
    protected Consumer<BaseNode<?>> getChooseListener() {
        return node -> {
            // With no callback set, a click does nothing.
            if (node instanceof ServiceNode && chooseCallback != null) {
                chooseCallback.accept(((ServiceNode) node).getSource());
            }
        };
    }

    /**
     * Double click: jumps to the source.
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
        // Before the first scan has rendered the tree there is nothing to select.
        if (serviceNodes == null) {
            return;
        }
        // One method can have several nodes, one for each of its paths.
        List<ServiceNode> nodes = serviceNodes.get(psiMethod);
        if (CollectionUtil.isEmpty(nodes)) {
            return;
        }
        // The first node is used when none has the path, for example when urlPath is null.
        ServiceNode serviceNode = nodes.stream()
                .filter(node -> Objects.equals(node.getSource().getPath(), urlPath))
                .findFirst()
                .orElse(nodes.get(0));
        JTree tree = getTree();
        TreePath treePath = new TreePath(serviceNode.getPath());
        tree.setSelectionPath(treePath);
        // scrollPathToVisible also expands collapsed ancestors, so the selected row is shown.
        tree.scrollPathToVisible(treePath);
        if (chooseCallback != null) {
            // This loads the API the same way a single click on its row does.
            chooseCallback.accept(serviceNode.getSource());
        }
    }
}
