/*
 * Passes straight through to the platform's ComponentPanelBuilder for the comment label; the
 * private constructor leaves the class with static use only.
 */
package cn.obdara.common.component.idea;

import javax.swing.JLabel;

import org.jetbrains.annotations.Nullable;

/**
 * Comment label under a settings field.
 */
public class ComponentPanelBuilder {

    private ComponentPanelBuilder() {
    }

    public static JLabel createCommentComponent(@Nullable String commentText, boolean isCommentBelow, int maxLineLength) {
        return com.intellij.openapi.ui.panel.ComponentPanelBuilder.createCommentComponent(commentText, isCommentBelow, maxLineLength);
    }
}
