// Stand-in of the IntelliJ Platform: ChooseByNameFilterConfiguration (the stand-in's search popup
// has no filter to configure).
package com.intellij.ide.util.gotoByName;

public abstract class ChooseByNameFilterConfiguration<T> {
    protected abstract String nameForElement(T type);
}
