/*
 * Tree node for a string root, keeping the inherited label and styling.
 */
package cn.obdara.common.component.tree.node;

import org.jetbrains.annotations.NotNull;

public class RootNode extends DefaultNode<String> {
  public RootNode(@NotNull String source) {
    super(source);
  }
}
