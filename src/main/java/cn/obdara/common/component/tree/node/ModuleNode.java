/*
 * ModuleNode draws a module with the module icon, and its nested Util builds the subtree below it.
 * getChildren puts each class's ServiceNodes under a ClassNode and groups the class nodes into
 * PackageNodes keyed by package name. As it goes, it adds each node to the caller's method map, so
 * that map must be mutable and ends up shared with the tree.
 */
package cn.obdara.common.component.tree.node;

import cn.obdara.common.component.tree.BaseNode;
import cn.obdara.common.component.tree.beans.ApiService;
import cn.obdara.common.component.tree.beans.ClassTree;
import cn.obdara.common.component.tree.beans.ModuleTree;
import cn.obdara.utils.parser.SwaggerParser;

import com.intellij.icons.AllIcons;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tree node for a module; its children are the module's packages.
 */
public class ModuleNode extends DefaultNode<ModuleTree> {
  public ModuleNode(@NotNull ModuleTree source) {
    super(source);
  }

  @Override
  public @Nullable Icon getIcon(boolean selected) {
    return AllIcons.Nodes.Module;
  }

  public static class Util {
    private Util() {
    }

    /**
     * Builds package > class > API nodes from the classes (sorted by name) and records every API
     * node under its method in serviceNodes. Classes of the default package are put directly under
     * the module.
     */
    public static Set<BaseNode<?>> getChildren(Map<PsiMethod, List<ServiceNode>> serviceNodes, List<Map.Entry<PsiClass, List<ApiService>>> entryList) {
      SwaggerParser swaggerParser = new SwaggerParser();
      // A TreeMap keeps the package nodes ordered by package name, whatever order the classes
      // arrive in.
      Map<String, PackageNode> packageNodes = new TreeMap<>();
      List<ClassNode> defaultPackage = new ArrayList<>();
      for (Map.Entry<PsiClass, List<ApiService>> entry : entryList) {
        PsiClass psiClass = entry.getKey();
        ClassNode classNode = new ClassNode(new ClassTree(psiClass.getName(), swaggerParser.getClassSummary(psiClass)));
        for (ApiService apiService : entry.getValue()) {
          ServiceNode serviceNode = new ServiceNode(apiService);
          classNode.add(serviceNode);
          // Each method holds a list, since the same PsiMethod can occur in several ApiService
          // entries and each entry gets its own node.
          serviceNodes.computeIfAbsent(apiService.getPsiMethod(), k -> new ArrayList<>()).add(serviceNode);
        }
        String qualifiedName = psiClass.getQualifiedName();
        // For cn.demo.UserController the index is 7 and the package key is cn.demo; a name with no
        // dot gives -1.
        int index = qualifiedName.lastIndexOf('.');
        if (index < 0) {
          defaultPackage.add(classNode);
          continue;
        }
        // One PackageNode is created per package name, with the name passed to its constructor;
        // later classes of that package are added to the same node.
        packageNodes.computeIfAbsent(qualifiedName.substring(0, index), PackageNode::new).add(classNode);
      }
      // Package nodes come first, in name order, followed by classes of the default package in
      // input order; the LinkedHashSet keeps that order.
      Set<BaseNode<?>> children = new LinkedHashSet<>(packageNodes.values());
      children.addAll(defaultPackage);
      return children;
    }
  }
}
