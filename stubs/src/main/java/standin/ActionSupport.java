// Stand-in of the IntelliJ Platform: runs actions as the platform does (update first, then
// actionPerformed when visible and enabled) and turns action groups into Swing menus.
package standin;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;

import java.awt.event.InputEvent;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public final class ActionSupport {
    private static final Set<Class<?>> FAILED = ConcurrentHashMap.newKeySet();

    private ActionSupport() {
    }

    /** a fresh event (presentation copied from the template) after the action's update */
    public static AnActionEvent update(AnAction action, DataContext context, String place, InputEvent inputEvent) {
        Presentation presentation = action.getTemplatePresentation().clone();
        // Modifiers are always 0 here, even when an input event is given; the platform's events
        // built from an input event take that event's modifiers.
        AnActionEvent event = new AnActionEvent(inputEvent, context, place, presentation, ActionManager.getInstance(), 0);
        try {
            action.update(event);
        } catch (RuntimeException ex) {
            if (FAILED.add(action.getClass())) {
                ex.printStackTrace();
            }
            presentation.setEnabled(false);
        }
        return event;
    }

    public static void perform(AnAction action, DataContext context, String place, InputEvent inputEvent) {
        AnActionEvent event = update(action, context, place, inputEvent);
        if (event.getPresentation().isVisible() && event.getPresentation().isEnabled()) {
            action.actionPerformed(event);
        }
    }

    /** adds the visible children of the group to a JPopupMenu or JMenu */
    public static void fillMenu(JComponent menu, ActionGroup group, DataContext context, String place) {
        AnActionEvent groupEvent = update(group, context, place, null);
        boolean separator = false;
        for (AnAction child : group.getChildren(groupEvent)) {
            if (child instanceof Separator) {
                separator = true;
                continue;
            }
            AnActionEvent event = update(child, context, place, null);
            Presentation p = event.getPresentation();
            if (!p.isVisible()) {
                continue;
            }
            if (separator && menu.getComponentCount() > 0) {
                if (menu instanceof JMenu m) {
                    m.addSeparator();
                } else {
                    ((JPopupMenu) menu).addSeparator();
                }
            }
            separator = false;
            if (child instanceof ActionGroup g && !g.isPopup()) {
                fillMenu(menu, g, context, place);
                continue;
            }
            JMenuItem item;
            if (child instanceof ActionGroup g) {
                JMenu sub = new JMenu(p.getText());
                fillMenu(sub, g, context, place);
                item = sub;
            } else {
                item = new JMenuItem(p.getText());
                item.addActionListener(e -> perform(child, context, place, null));
            }
            item.setIcon(p.getIcon());
            item.setToolTipText(p.getDescription());
            item.setEnabled(p.isEnabled());
            menu.add(item);
        }
    }
}
