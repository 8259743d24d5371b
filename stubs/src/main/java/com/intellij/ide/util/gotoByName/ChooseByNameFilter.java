// Stand-in of the IntelliJ Platform: ChooseByNameFilter: a Filter button in the popup's tool area
// that lists every filter value with a check box; the ticked values are the model's filter items,
// and each change is kept in the filter configuration and rebuilds the popup's list.
package com.intellij.ide.util.gotoByName;

import com.intellij.openapi.project.Project;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public abstract class ChooseByNameFilter<T> {
    public ChooseByNameFilter(ChooseByNamePopup popup, FilteringGotoByModel<T> model,
                              ChooseByNameFilterConfiguration<T> filterConfiguration, Project project) {
        Set<T> marked = new LinkedHashSet<>();
        JPopupMenu menu = new JPopupMenu();
        for (T value : getAllFilterValues()) {
            JCheckBox box = new JCheckBox(textForFilterValue(value), filterConfiguration.isFileTypeVisible(value));
            box.setFocusable(false);
            if (box.isSelected()) {
                marked.add(value);
            }
            box.addActionListener(e -> {
                filterConfiguration.setVisible(value, box.isSelected());
                if (box.isSelected()) {
                    marked.add(value);
                } else {
                    marked.remove(value);
                }
                model.setFilterItems(new ArrayList<>(marked));
                popup.rebuildList(false);
            });
            JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
            row.add(new JLabel(iconForFilterValue(value)));
            row.add(box);
            menu.add(row);
        }
        model.setFilterItems(new ArrayList<>(marked));
        JButton button = new JButton("Filter");
        button.setFocusable(false);
        button.addActionListener(e -> menu.show(button, 0, button.getHeight()));
        popup.setToolArea(button);
    }

    protected abstract String textForFilterValue(T value);

    protected abstract Icon iconForFilterValue(T value);

    protected abstract Collection<T> getAllFilterValues();
}
