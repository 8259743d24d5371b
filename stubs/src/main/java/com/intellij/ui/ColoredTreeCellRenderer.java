// Stand-in of the IntelliJ Platform: ColoredTreeCellRenderer: the fragments appended in
// customizeCellRenderer, each with its colour and style, after the icon.
package com.intellij.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

public abstract class ColoredTreeCellRenderer extends DefaultTreeCellRenderer {
    private final StringBuilder html = new StringBuilder();

    public abstract void customizeCellRenderer(JTree tree, Object value, boolean selected, boolean expanded,
                                               boolean leaf, int row, boolean hasFocus);

    public void append(String fragment, SimpleTextAttributes attributes) {
        String text = fragment == null ? "" : fragment.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        // Of the style flags only strikeout is drawn here; the platform's renderer also draws bold
        // and italic.
        if ((attributes.getStyle() & SimpleTextAttributes.STYLE_STRIKEOUT) != 0) {
            text = "<s>" + text + "</s>";
        }
        Color color = attributes.getFgColor();
        if (color != null && !selected) {
            text = "<font color='#" + String.format("%06x", color.getRGB() & 0xffffff) + "'>" + text + "</font>";
        }
        html.append(text);
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, "", selected, expanded, leaf, row, hasFocus);
        html.setLength(0);
        setIcon(null);
        customizeCellRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
        setText("<html>" + html + "</html>");
        if (selected) {
            setForeground(UIManager.getColor("Tree.selectionForeground"));
        }
        return this;
    }
}
