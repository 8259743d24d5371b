// Stand-in of the IntelliJ Platform: ToolbarDecorator: a table or list in a scroll pane under a
// toolbar of the add / remove / edit actions given and extra buttons (every caller disables the
// up / down buttons, so the stand-in has none).
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;

import standin.ActionToolbarImpl;
import standin.BlankIcon;

public abstract class ToolbarDecorator {
    private final JComponent component;
    private AnActionButtonRunnable addAction;
    private AnActionButtonRunnable removeAction;
    private AnActionButtonRunnable editAction;
    private Border toolbarBorder;
    private final List<AnActionButton> extraActions = new ArrayList<>();

    private ToolbarDecorator(JComponent component) {
        this.component = component;
    }

    public static ToolbarDecorator createDecorator(JTable table) {
        return new ToolbarDecorator(table) {
        };
    }

    public static <T> ToolbarDecorator createDecorator(JList<T> list) {
        return new ToolbarDecorator(list) {
        };
    }

    public ToolbarDecorator setAddAction(AnActionButtonRunnable action) {
        this.addAction = action;
        return this;
    }

    public ToolbarDecorator setRemoveAction(AnActionButtonRunnable action) {
        this.removeAction = action;
        return this;
    }

    public ToolbarDecorator setEditAction(AnActionButtonRunnable action) {
        this.editAction = action;
        return this;
    }

    public ToolbarDecorator disableUpDownActions() {
        return this;
    }

    public ToolbarDecorator setToolbarBorder(Border border) {
        this.toolbarBorder = border;
        return this;
    }

    public ToolbarDecorator addExtraActions(AnActionButton... actions) {
        extraActions.addAll(List.of(actions));
        return this;
    }

    private int selected() {
        return component instanceof JTable t ? t.getSelectedRow() : ((JList<?>) component).getSelectedIndex();
    }

    private static AnActionButton button(String text, BooleanSupplier enabled, AnActionButtonRunnable run) {
        // Buttons get a blank icon, with the text as tooltip; the platform's buttons show add,
        // remove and edit icons.
        return new AnActionButton(text, text, new BlankIcon()) {
            @Override
            public void update(AnActionEvent e) {
                e.getPresentation().setEnabled(enabled.getAsBoolean());
            }

            @Override
            public void actionPerformed(AnActionEvent e) {
                run.run(this);
            }
        };
    }

    public JPanel createPanel() {
        DefaultActionGroup group = new DefaultActionGroup();
        // Buttons appear only for the actions set; the platform also supplies default add and
        // remove actions when a table's model is an EditableModel.
        if (addAction != null) {
            group.add(button("Add", () -> true, addAction));
        }
        if (removeAction != null) {
            group.add(button("Remove", () -> selected() >= 0, removeAction));
        }
        if (editAction != null) {
            group.add(button("Edit", () -> selected() >= 0, editAction));
        }
        for (AnAction extra : extraActions) {
            group.add(extra);
        }
        ActionToolbarImpl toolbar = new ActionToolbarImpl("ToolbarDecorator", group, true);
        toolbar.setTargetComponent(component);
        if (toolbarBorder != null) {
            toolbar.setBorder(toolbarBorder);
        }
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(toolbar, BorderLayout.NORTH);
        panel.add(new javax.swing.JScrollPane(component), BorderLayout.CENTER);
        return panel;
    }
}
