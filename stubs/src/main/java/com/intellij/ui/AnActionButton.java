// Stand-in of the IntelliJ Platform: AnActionButton (an action shown on a ToolbarDecorator).
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnAction;

import javax.swing.Icon;

public abstract class AnActionButton extends AnAction {
    public AnActionButton(String text, String description, Icon icon) {
        super(text, description, icon);
    }
}
