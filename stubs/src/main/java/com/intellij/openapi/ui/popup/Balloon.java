// Stand-in of the IntelliJ Platform: Balloon (implemented by standin.BalloonImpl).
package com.intellij.openapi.ui.popup;

import com.intellij.ui.awt.RelativePoint;

public interface Balloon {
    enum Position {
        above
    }

    void show(RelativePoint target, Position preferredPosition);
}
