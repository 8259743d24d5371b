/*
 * Tree node for a ClassTree value, shown with the standard class icon and labelled with the class
 * name, followed by its summary when one is present.
 */
package cn.obdara.common.component.tree.node;

import cn.obdara.common.component.tree.beans.ClassTree;

import com.intellij.icons.AllIcons;

import javax.swing.Icon;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClassNode extends DefaultNode<ClassTree> {
  public ClassNode(@NotNull ClassTree source) {
    super(source);
  }

  @Override
  public @Nullable Icon getIcon(boolean selected) {
    return AllIcons.Nodes.Class;
  }

  @Override
  public @NotNull String getFragment() {
    ClassTree source = getSource();
    String classSummary = source.getClassSummary();
    // A null, empty or whitespace-only summary leaves only the name; otherwise name "Foo" with
    // summary "demo" gives "Foo  demo".
    if (StringUtils.isBlank(classSummary)) {
      return source.getName();
    }
    else {
      return source.getName().concat("  ").concat(classSummary);
    }
  }
}
