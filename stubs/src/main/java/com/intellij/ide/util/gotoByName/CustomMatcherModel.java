// Stand-in of the IntelliJ Platform: CustomMatcherModel.
package com.intellij.ide.util.gotoByName;

public interface CustomMatcherModel {
    boolean matches(String popupItem, String userPattern);
}
