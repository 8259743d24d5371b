// Stand-in of the IntelliJ Platform: FilteringGotoByModel: the items of its contributors (the
// stand-in's search popup has no filter, so none is filtered out).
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

public abstract class FilteringGotoByModel<T> {
    protected final Project myProject;
    private final ChooseByNameContributor[] myContributors;

    protected FilteringGotoByModel(Project project, ChooseByNameContributor[] contributors) {
        this.myProject = project;
        this.myContributors = contributors;
    }

    public Project getProject() {
        return myProject;
    }

    /** the accepted filter values; null: the stand-in's popup has no filter */
    protected synchronized Collection<T> getFilterItems() {
        return null;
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
        List<Object> elements = new ArrayList<>();
        for (ChooseByNameContributor contributor : myContributors) {
            elements.addAll(List.of(contributor.getItemsByName(name, pattern, myProject, checkBoxState)));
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

    public abstract String getPromptText();

    public abstract String getNotInMessage();

    public abstract String getNotFoundMessage();

    public abstract String getCheckBoxName();

    public abstract boolean loadInitialCheckBoxState();

    public abstract void saveInitialCheckBoxState(boolean state);

    public abstract String[] getSeparators();

    public abstract String getFullName(Object element);

    public abstract boolean willOpenEditor();
}
