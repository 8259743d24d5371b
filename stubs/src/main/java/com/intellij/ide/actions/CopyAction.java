// Stand-in of the IntelliJ Platform: CopyAction (copies the selection of the focused text component).
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;

import java.awt.KeyboardFocusManager;

import javax.swing.text.JTextComponent;

public class CopyAction extends AnAction implements DumbAware {
    public CopyAction() {
    }

    /**
     * Only a focused text component is copied, unlike the platform, which uses the data context's
     * copy provider.
     */
    private static JTextComponent focusedText() {
        return KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() instanceof JTextComponent t ? t : null;
    }

    @Override
    public void update(AnActionEvent e) {
        JTextComponent text = focusedText();
        e.getPresentation().setEnabled(text != null && text.getSelectedText() != null);
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        JTextComponent text = focusedText();
        if (text != null) {
            text.copy();
        }
    }
}
