// Stand-in of the IntelliJ Platform: DataManager (contexts from standin.DataContexts).
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;

import java.awt.Component;

import standin.DataContexts;

public abstract class DataManager {
    private static final DataManager INSTANCE = new DataManager() {
    };

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public DataContext getDataContext(Component component) {
        return DataContexts.of(component);
    }
}
