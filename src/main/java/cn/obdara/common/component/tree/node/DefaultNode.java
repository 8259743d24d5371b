/*
 * Generic tree node whose label is the source's string form and whose styling is inherited
 * unchanged from BaseNode; typed subclasses override the icon, label or style.
 */
package cn.obdara.common.component.tree.node;

import cn.obdara.common.component.tree.BaseNode;

import com.intellij.ui.SimpleTextAttributes;

import org.jetbrains.annotations.NotNull;

public class DefaultNode<T> extends BaseNode<T> {
  public DefaultNode(@NotNull T source) {
    super(source);
  }

  @Override
  public @NotNull String getFragment() {
    return String.valueOf(getSource());
  }

  @Override
  public @NotNull SimpleTextAttributes getTextAttributes() {
    return super.getTextAttributes();
  }
}
