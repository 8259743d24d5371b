// Stand-in of the IntelliJ Platform: Content (a tab of a tool window).
package com.intellij.ui.content;

import javax.swing.JComponent;

public interface Content {
    JComponent getComponent();

    String getDisplayName();
}
