// Stand-in of the IntelliJ Platform: ToolbarDecorator: a table or list in a scroll pane under a
// toolbar of add / remove / edit / up / down and extra buttons.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.util.ui.EditableModel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.DefaultListModel;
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
    private boolean upDown = true;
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
        this.upDown = false;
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

    private int size() {
        return component instanceof JTable t ? t.getRowCount() : ((JList<?>) component).getModel().getSize();
    }

    private boolean editable() {
        return component instanceof JTable t ? t.getModel() instanceof EditableModel
                : ((JList<?>) component).getModel() instanceof DefaultListModel;
    }

    private static AnActionButton button(String text, BooleanSupplier enabled, Consumer<AnActionButton> run) {
        return new AnActionButton(text, text, new BlankIcon(text)) {
            @Override
            public void update(AnActionEvent e) {
                e.getPresentation().setEnabled(enabled.getAsBoolean());
            }

            @Override
            public void actionPerformed(AnActionEvent e) {
                run.accept(this);
            }
        };
    }

    private void move(int delta) {
        int from = selected();
        int to = from + delta;
        if (from < 0 || to < 0 || to >= size()) {
            return;
        }
        if (component instanceof JTable t) {
            EditableModel model = (EditableModel) t.getModel();
            if (model.canExchangeRows(from, to)) {
                model.exchangeRows(from, to);
                t.setRowSelectionInterval(to, to);
            }
        } else {
            @SuppressWarnings("unchecked")
            JList<Object> list = (JList<Object>) component;
            DefaultListModel<Object> model = (DefaultListModel<Object>) list.getModel();
            model.add(to, model.remove(from));
            list.setSelectedIndex(to);
        }
        component.repaint();
    }

    public JPanel createPanel() {
        DefaultActionGroup group = new DefaultActionGroup();
        if (addAction != null || (component instanceof JTable && editable())) {
            group.add(button("Add", () -> true, b -> {
                if (addAction != null) {
                    addAction.run(b);
                } else {
                    ((EditableModel) ((JTable) component).getModel()).addRow();
                }
            }));
        }
        if (removeAction != null || editable()) {
            group.add(button("Remove", () -> selected() >= 0, b -> {
                if (removeAction != null) {
                    removeAction.run(b);
                } else if (component instanceof JTable t) {
                    TableUtil.removeSelectedItems(t);
                } else {
                    ListUtil.removeSelectedItems((JList<?>) component);
                }
            }));
        }
        if (editAction != null) {
            group.add(button("Edit", () -> selected() >= 0, b -> editAction.run(b)));
        }
        if (upDown && editable()) {
            group.add(button("Up", () -> selected() > 0, b -> move(-1)));
            group.add(button("Down", () -> selected() >= 0 && selected() < size() - 1, b -> move(1)));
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
