/*
 * Base for the menu actions; its empty update replaces CopyAction's own update, leaving
 * presentation to subclasses.
 */
package cn.obdara.action;

import com.intellij.ide.actions.CopyAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.annotations.NotNull;

public abstract class BaseAction extends CopyAction {
    @Override
    public void update(@NotNull AnActionEvent event) {
    }
}
