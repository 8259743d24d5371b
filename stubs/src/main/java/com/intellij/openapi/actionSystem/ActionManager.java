// Stand-in of the IntelliJ Platform: ActionManager. Registered actions come from plugin.xml
// (standin.ActionRegistry).
package com.intellij.openapi.actionSystem;

import standin.ActionRegistry;
import standin.ActionToolbarImpl;

public abstract class ActionManager {
    private static final ActionManager INSTANCE = new ActionManager() {
    };

    public static ActionManager getInstance() {
        return INSTANCE;
    }

    public AnAction getAction(String id) {
        return ActionRegistry.get().getAction(id);
    }

    public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) {
        return new ActionToolbarImpl(place, group, horizontal);
    }
}
