/*
 * Tree node for an ApiService whose icon comes from the service itself, whose label joins the path
 * and node text, and whose text style follows the deprecated and ignored flags.
 */
package cn.obdara.common.component.tree.node;

import cn.obdara.common.component.tree.beans.ApiService;

import com.intellij.ui.Gray;
import com.intellij.ui.JBColor;
import com.intellij.ui.SimpleTextAttributes;

import javax.swing.Icon;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ServiceNode extends DefaultNode<ApiService> {
  public ServiceNode(@NotNull ApiService source) {
    super(source);
  }

  @Override
  public @Nullable Icon getIcon(boolean selected) {
    return getSource().getIcon();
  }

  @Override
  public @NotNull String getFragment() {
    ApiService source = getSource();
    // A blank node text leaves only the trimmed path, and a null path becomes empty; otherwise
    // path "/users" with node "list" gives "/users  list".
    if (StringUtils.isBlank(source.getNode())) {
      return StringUtils.trimToEmpty(source.getPath());
    }
    else {
      return StringUtils.trimToEmpty(source.getPath().concat("  ").concat(source.getNode()));
    }
  }

  @Override
  public @NotNull SimpleTextAttributes getTextAttributes() {
    ApiService source = getSource();
    Boolean isDeprecated = source.getIsDeprecated();
    Boolean isIgnored = source.getIsIgnored();
    // deprecated services are struck out, ignored ones are grayed
    if (isDeprecated && isIgnored) {
      // When both flags hold, strikeout is paired with an explicit gray that has separate shades
      // for light and dark themes.
      return new SimpleTextAttributes(SimpleTextAttributes.STYLE_STRIKEOUT, new JBColor(Gray.x99, Gray.x78));
    }
    if (isDeprecated) {
      return new SimpleTextAttributes(SimpleTextAttributes.STYLE_STRIKEOUT, null);
    }
    if (isIgnored) {
      return SimpleTextAttributes.GRAYED_ATTRIBUTES;
    }
    // Neither flag set, so the inherited styling applies.
    return super.getTextAttributes();
  }
}
