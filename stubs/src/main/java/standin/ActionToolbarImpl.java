// Stand-in of the IntelliJ Platform: a toolbar of buttons over an action group. Every half second
// (while shown) each action's update runs and its button follows the presentation; a click runs
// update then actionPerformed with the data context of the target component.
package standin;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Timer;

public class ActionToolbarImpl extends JPanel implements ActionToolbar {
    private final String place;
    private final ActionGroup group;
    private JComponent target;
    private List<AnAction> shown = List.of();
    private final List<JButton> buttons = new ArrayList<>();

    public ActionToolbarImpl(String place, ActionGroup group, boolean horizontal) {
        this.place = place;
        this.group = group;
        if (horizontal) {
            setLayout(new FlowLayout(FlowLayout.LEFT, 1, 1));
        } else {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        }
        Timer timer = new Timer(500, e -> {
            if (isShowing()) {
                refresh();
            }
        });
        timer.start();
        refresh();
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void setTargetComponent(JComponent component) {
        this.target = component;
    }

    private DataContext context() {
        return DataContexts.of(target != null ? target : this);
    }

    /** rebuilds the buttons when the group's children changed, then applies every presentation */
    public void refresh() {
        DataContext context = context();
        List<AnAction> actions = List.of(group.getChildren(ActionSupport.update(group, context, place, null)));
        if (!actions.equals(shown)) {
            shown = actions;
            removeAll();
            buttons.clear();
            for (AnAction action : actions) {
                if (action instanceof Separator) {
                    add(new JPanel()).setPreferredSize(new Dimension(6, 6));
                    buttons.add(null);
                    continue;
                }
                JButton button = new JButton();
                button.setFocusable(false);
                button.setMargin(new java.awt.Insets(2, 2, 2, 2));
                button.addActionListener(e -> click(action));
                buttons.add(button);
                add(button);
            }
            revalidate();
            repaint();
        }
        for (int i = 0; i < actions.size(); i++) {
            JButton button = buttons.get(i);
            if (button != null) {
                apply(button, ActionSupport.update(actions.get(i), context, place, null).getPresentation());
            }
        }
    }

    private static void apply(JButton button, Presentation p) {
        Icon icon = p.getIcon();
        boolean blank = icon == null || icon instanceof BlankIcon;
        button.setIcon(blank ? null : icon);
        // Text appears only when the icon is missing or blank. A platform toolbar button shows
        // text only for actions that ask for it.
        button.setText(blank ? p.getText() : null);
        button.setToolTipText(p.getDescription() != null ? p.getDescription() : p.getText());
        button.setVisible(p.isVisible());
        button.setEnabled(p.isEnabled());
    }

    private void click(AnAction action) {
        ActionSupport.perform(action, context(), place, null);
        refresh();
    }

}
