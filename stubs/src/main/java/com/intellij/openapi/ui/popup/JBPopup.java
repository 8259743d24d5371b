// Stand-in of the IntelliJ Platform: JBPopup.
package com.intellij.openapi.ui.popup;

import java.awt.Component;

public interface JBPopup {
    void showUnderneathOf(Component component);
}
