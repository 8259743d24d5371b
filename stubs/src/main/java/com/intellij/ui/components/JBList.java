// Stand-in of the IntelliJ Platform: JBList (a JList).
package com.intellij.ui.components;

import javax.swing.JList;
import javax.swing.ListModel;

public class JBList<E> extends JList<E> {
    public JBList(ListModel<E> dataModel) {
        super(dataModel);
    }
}
