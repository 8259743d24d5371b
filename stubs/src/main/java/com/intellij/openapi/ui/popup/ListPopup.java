// Stand-in of the IntelliJ Platform: ListPopup.
package com.intellij.openapi.ui.popup;

public interface ListPopup extends JBPopup {
}
