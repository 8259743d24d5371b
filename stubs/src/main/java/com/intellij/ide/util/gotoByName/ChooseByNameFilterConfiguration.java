// Stand-in of the IntelliJ Platform: ChooseByNameFilterConfiguration: which filter values are
// shown, kept by their names as the component's state.
package com.intellij.ide.util.gotoByName;

import com.intellij.openapi.components.PersistentStateComponent;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ChooseByNameFilterConfiguration<T> implements PersistentStateComponent<ChooseByNameFilterConfiguration.Items> {
    private Items items = new Items();

    public static class Items {
        public Map<String, Boolean> filterValueToVisibleMap = new LinkedHashMap<>();
    }

    public void setVisible(T type, boolean value) {
        items.filterValueToVisibleMap.put(nameForElement(type), value);
    }

    public boolean isFileTypeVisible(T type) {
        return !Boolean.FALSE.equals(items.filterValueToVisibleMap.get(nameForElement(type)));
    }

    protected abstract String nameForElement(T type);

    @Override
    public Items getState() {
        return items;
    }

    @Override
    public void loadState(Items state) {
        items = state;
    }
}
