// Stand-in of the IntelliJ Platform: ComponentPanelBuilder.createCommentComponent: a small grey
// HTML label, wrapped at about maxLineLength characters; a click opens its first link.
package com.intellij.openapi.ui.panel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;

public class ComponentPanelBuilder {
    private static final Pattern HREF = Pattern.compile("href=[\"']?([^\"' >]+)");

    /**
     * isCommentBelow is ignored here, and a click anywhere on the label opens only the first href,
     * while the platform makes each link clickable on its own.
     */
    public static JLabel createCommentComponent(String commentText, boolean isCommentBelow, int maxLineLength) {
        String text = commentText == null ? "" : commentText;
        JLabel label = new JLabel();
        label.setForeground(Color.GRAY);
        label.setFont(label.getFont().deriveFont(label.getFont().getSize2D() - 1f));
        int width = label.getFontMetrics(label.getFont()).charWidth('m') * maxLineLength / 2;
        String body = text.replaceAll("(?is)</?(html|body)>", "");
        label.setText("<html><div style='width:" + width + "px'>" + body + "</div></html>");
        Matcher link = HREF.matcher(text);
        if (link.find()) {
            String url = link.group(1);
            label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            label.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    try {
                        Desktop.getDesktop().browse(new URI(url));
                    } catch (Exception ex) {
                        System.err.println("stand-in: cannot open " + url + ": " + ex);
                    }
                }
            });
        }
        return label;
    }
}
