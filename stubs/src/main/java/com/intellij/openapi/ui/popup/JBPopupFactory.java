// Stand-in of the IntelliJ Platform: JBPopupFactory: action group popups over a JPopupMenu and HTML
// balloons.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ui.MessageType;
import com.intellij.ui.awt.RelativePoint;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import standin.BalloonImpl;
import standin.MenuPopup;

public abstract class JBPopupFactory {
    private static final JBPopupFactory INSTANCE = new JBPopupFactory() {
    };

    public enum ActionSelectionAid {
        SPEEDSEARCH
    }

    public static JBPopupFactory getInstance() {
        return INSTANCE;
    }

    /**
     * The title, selection aid, showDisabledActions and place are all ignored here, while the
     * platform uses them to build the list.
     */
    public ListPopup createActionGroupPopup(String title, ActionGroup actionGroup, DataContext dataContext,
                                            ActionSelectionAid selectionAidMethod, boolean showDisabledActions,
                                            String actionPlace) {
        return new MenuPopup(actionGroup, dataContext);
    }

    /**
     * The hyperlink listener is ignored here, so links in the balloon do nothing, unlike the
     * platform.
     */
    public BalloonBuilder createHtmlTextBalloonBuilder(String htmlContent, MessageType messageType, HyperlinkListener listener) {
        return new BalloonImpl(htmlContent, messageType);
    }

    /** the caret of the editor (its visible area when the caret is not known) */
    public RelativePoint guessBestPopupLocation(Editor editor) {
        JComponent component = editor.getContentComponent();
        Rectangle visible = component.getVisibleRect();
        if (component instanceof JTextComponent text) {
            try {
                Rectangle caret = text.modelToView2D(editor.getCaretModel().getOffset()).getBounds();
                if (visible.contains(caret.getLocation())) {
                    return new RelativePoint(component, new Point(caret.x, caret.y + caret.height));
                }
            } catch (BadLocationException ignored) {
                // fall back to the visible area below
            }
        }
        return new RelativePoint(component, new Point(visible.x + visible.width / 2, visible.y + visible.height / 2));
    }
}
