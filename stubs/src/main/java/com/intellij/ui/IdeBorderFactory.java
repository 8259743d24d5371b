// Stand-in of the IntelliJ Platform: IdeBorderFactory.
package com.intellij.ui;

import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;

public final class IdeBorderFactory {
    private IdeBorderFactory() {
    }

    /**
     * hasIndent is ignored; the platform indents content when true.
     */
    public static TitledBorder createTitledBorder(String title, boolean hasIndent) {
        TitledBorder border = BorderFactory.createTitledBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Gray._128), title);
        border.setTitleJustification(TitledBorder.LEFT);
        return border;
    }
}
