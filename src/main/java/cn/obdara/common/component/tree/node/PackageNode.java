/*
 * Tree node holding a package name as a plain string, labelled by that string and shown with the
 * standard package icon.
 */
package cn.obdara.common.component.tree.node;

import com.intellij.icons.AllIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PackageNode extends DefaultNode<String> {
  public PackageNode(@NotNull String source) {
    super(source);
  }

  @Override
  public @Nullable Icon getIcon(boolean selected) {
    return AllIcons.Nodes.Package;
  }
}
