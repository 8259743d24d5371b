// Stand-in of the IntelliJ Platform: FormBuilder (components stacked in rows, full width).
package com.intellij.util.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class FormBuilder {
    private final JPanel panel = new JPanel(new GridBagLayout());
    private int row;

    public static FormBuilder createFormBuilder() {
        return new FormBuilder();
    }

    public FormBuilder addComponent(JComponent component) {
        panel.add(component, new GridBagConstraints(0, row++, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(row == 1 ? 0 : 4, 0, 0, 0), 0, 0));
        return this;
    }

    public JPanel getPanel() {
        return panel;
    }
}
