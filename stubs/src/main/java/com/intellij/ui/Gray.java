// Stand-in of the IntelliJ Platform: Gray shades.
package com.intellij.ui;

import java.awt.Color;

public final class Gray extends Color {
    public static final Gray _128 = new Gray(128);
    public static final Gray x78 = new Gray(0x78);
    public static final Gray x99 = new Gray(0x99);

    private Gray(int level) {
        super(level, level, level);
    }
}
