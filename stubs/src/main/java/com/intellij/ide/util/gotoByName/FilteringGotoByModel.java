// Stand-in of the IntelliJ Platform: FilteringGotoByModel: the items of its contributors whose
// filter value is one of the filter items (every item while no filter items are set).
package com.intellij.ide.util.gotoByName;

import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.Project;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public abstract class FilteringGotoByModel<T> implements ChooseByNameModel {
    protected final Project myProject;
    private final ChooseByNameContributor[] myContributors;
    private volatile Collection<T> myFilterItems;

    protected FilteringGotoByModel(Project project, ChooseByNameContributor[] contributors) {
        this.myProject = project;
        this.myContributors = contributors;
    }

    public Project getProject() {
        return myProject;
    }

    public void setFilterItems(Collection<T> filterItems) {
        myFilterItems = filterItems;
    }

    protected synchronized Collection<T> getFilterItems() {
        return myFilterItems;
    }

    protected abstract T filterValueFor(NavigationItem item);

    public String[] getNames(boolean checkBoxState) {
        Set<String> names = new LinkedHashSet<>();
        for (ChooseByNameContributor contributor : myContributors) {
            names.addAll(List.of(contributor.getNames(myProject, checkBoxState)));
        }
        return names.toArray(new String[0]);
    }

    public Object[] getElementsByName(String name, boolean checkBoxState, String pattern) {
        Collection<T> filter = getFilterItems();
        List<Object> elements = new ArrayList<>();
        for (ChooseByNameContributor contributor : myContributors) {
            for (NavigationItem item : contributor.getItemsByName(name, pattern, myProject, checkBoxState)) {
                T value = filter == null ? null : filterValueFor(item);
                if (value == null || filter.contains(value)) {
                    elements.add(item);
                }
            }
        }
        return elements.toArray();
    }

    public String getElementName(Object element) {
        return element instanceof NavigationItem item ? item.getName() : null;
    }

    public String removeModelSpecificMarkup(String pattern) {
        return pattern;
    }

    /** icon, text and (greyed) location of each item's presentation */
    public ListCellRenderer getListCellRenderer() {
        // Each row here is a DefaultListCellRenderer whose text is HTML, with the location in grey
        // unless the row is selected; the platform's models instead draw items with their own
        // navigation-item renderer.
        return new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
                super.getListCellRendererComponent(list, value, index, selected, focus);
                ItemPresentation p = value instanceof NavigationItem item ? item.getPresentation() : null;
                if (p != null) {
                    String location = p.getLocationString();
                    String color = selected ? "" : " color='#" + Integer.toHexString(Color.GRAY.getRGB()).substring(2) + "'";
                    setText("<html>" + escape(p.getPresentableText())
                            + (location == null ? "" : " <font" + color + ">" + escape(location) + "</font>") + "</html>");
                    setIcon(p.getIcon(false));
                }
                return this;
            }
        };
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
