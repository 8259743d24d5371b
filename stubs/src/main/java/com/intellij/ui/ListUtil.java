// Stand-in of the IntelliJ Platform: ListUtil.removeSelectedItems (over a DefaultListModel).
package com.intellij.ui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;

public final class ListUtil {
    private ListUtil() {
    }

    public static <T> List<T> removeSelectedItems(JList<T> list) {
        List<T> removed = new ArrayList<>();
        int[] indices = list.getSelectedIndices();
        DefaultListModel<T> model = (DefaultListModel<T>) list.getModel();
        for (int i = indices.length - 1; i >= 0; i--) {
            removed.add(0, model.remove(indices[i]));
        }
        if (model.getSize() > 0 && indices.length > 0) {
            int next = Math.min(indices[0], model.getSize() - 1);
            list.setSelectedIndex(next);
        }
        return removed;
    }
}
