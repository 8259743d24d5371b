// Stand-in of the IntelliJ Platform: JBCefBrowser. Plain stand-in: HTML shown in a JEditorPane
// (Swing's HTML renderer), not a Chromium browser.
package com.intellij.ui.jcef;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

public class JBCefBrowser {
    private final JEditorPane pane = new JEditorPane("text/html", "");
    private final JScrollPane component = new JScrollPane(pane);

    public JBCefBrowser() {
        pane.setEditable(false);
    }

    public JComponent getComponent() {
        return component;
    }

    /** releases the page */
    public void dispose() {
        pane.setText("");
    }

    public void loadHTML(String html) {
        pane.setText(html);
        pane.setCaretPosition(0);
    }
}
