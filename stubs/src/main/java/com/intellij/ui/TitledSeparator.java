// Stand-in of the IntelliJ Platform: TitledSeparator (a title followed by a line).
package com.intellij.ui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class TitledSeparator extends JPanel {
    private final JLabel label;

    public TitledSeparator(String text) {
        super(new BorderLayout(6, 0));
        label = new JLabel(text);
        add(label, BorderLayout.WEST);
        JPanel line = new JPanel(new java.awt.GridBagLayout());
        JSeparator separator = new JSeparator();
        line.add(separator, new java.awt.GridBagConstraints(0, 0, 1, 1, 1, 0, java.awt.GridBagConstraints.CENTER,
                java.awt.GridBagConstraints.HORIZONTAL, new java.awt.Insets(0, 0, 0, 0), 0, 0));
        add(line, BorderLayout.CENTER);
    }

    public JLabel getLabel() {
        return label;
    }
}
