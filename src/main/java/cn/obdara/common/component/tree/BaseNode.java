/*
 * Adds drawing hooks to AbstractNode for NodeRenderer: subclasses must supply the label, and may
 * override the icon, which is none by default, and the text style, which is regular by default.
 */
package cn.obdara.common.component.tree;

import com.intellij.ui.SimpleTextAttributes;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Node drawn by the plugin's trees: icon, label and text style.
 */
public abstract class BaseNode<T> extends AbstractNode<T> {

    public BaseNode(@NotNull T source) {
        super(source);
    }

    /**
     * The selected flag lets a subclass show a different icon for a selected row.
     */
    public @Nullable Icon getIcon(boolean selected) {
        return null;
    }

    public abstract @NotNull String getFragment();

    public @NotNull SimpleTextAttributes getTextAttributes() {
        return SimpleTextAttributes.REGULAR_ATTRIBUTES;
    }
}
