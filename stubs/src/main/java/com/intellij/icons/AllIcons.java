// Stand-in of the IntelliJ Platform: AllIcons (the platform's art is not here: blank icons).
package com.intellij.icons;

import javax.swing.Icon;

import standin.BlankIcon;

public class AllIcons {
    public static final class Actions {
        public static final Icon Collapseall = new BlankIcon();
        public static final Icon Expandall = new BlankIcon();
        public static final Icon ToggleSoftWrap = new BlankIcon();
    }

    public static final class Nodes {
        public static final Icon Class = new BlankIcon();
        public static final Icon Module = new BlankIcon();
        public static final Icon Package = new BlankIcon();
    }
}
