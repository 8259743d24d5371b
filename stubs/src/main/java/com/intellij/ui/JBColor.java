// Stand-in of the IntelliJ Platform: JBColor (the stand-in has no dark theme: the regular colour).
package com.intellij.ui;

import java.awt.Color;

public class JBColor extends Color {
    public static final JBColor RED = new JBColor(Color.RED, new Color(255, 100, 100));
    public static final JBColor GRAY = new JBColor(Gray._128, Gray._128);

    public JBColor(Color regular, Color dark) {
        super(regular.getRGB(), regular.getAlpha() != 255);
    }
}
