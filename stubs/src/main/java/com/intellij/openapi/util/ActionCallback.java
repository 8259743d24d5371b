// Stand-in of the IntelliJ Platform: ActionCallback (the stand-in's tab operations finish at once).
package com.intellij.openapi.util;

public class ActionCallback {
    public static final ActionCallback DONE = new ActionCallback();
}
