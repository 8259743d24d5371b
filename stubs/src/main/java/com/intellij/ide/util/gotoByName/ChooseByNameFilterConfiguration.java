// Stand-in of the IntelliJ Platform: ChooseByNameFilterConfiguration (the filtered-out element
// names, kept as state).
package com.intellij.ide.util.gotoByName;

import com.intellij.openapi.components.PersistentStateComponent;

import java.util.ArrayList;
import java.util.List;

public abstract class ChooseByNameFilterConfiguration<T> implements PersistentStateComponent<ChooseByNameFilterConfiguration.Items> {
    private Items items = new Items();

    public static class Items {
        public List<String> filteredOutFileTypeNames = new ArrayList<>();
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
