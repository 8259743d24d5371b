// Stand-in of the IntelliJ Platform: NavigationItem.
package com.intellij.navigation;

import com.intellij.pom.Navigatable;

public interface NavigationItem extends Navigatable {
    String getName();

    ItemPresentation getPresentation();
}
