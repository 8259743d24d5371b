// Stand-in of the IntelliJ Platform: MessageType (the colours of a balloon).
package com.intellij.openapi.ui;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.UIManager;

public final class MessageType {
    public static final MessageType INFO = new MessageType(UIManager.getIcon("OptionPane.informationIcon"), new Color(0xBAEEBA));

    private final Icon defaultIcon;
    private final Color popupBackground;

    private MessageType(Icon defaultIcon, Color popupBackground) {
        this.defaultIcon = defaultIcon;
        this.popupBackground = popupBackground;
    }

    public Icon getDefaultIcon() {
        return defaultIcon;
    }

    public Color getPopupBackground() {
        return popupBackground;
    }
}
